package com.zalnelia.sdk.ads.mraid.models;

public enum MRAIDState {

    LOADING, DEFAULT, EXPANDED, RESIZED, HIDDEN;

    @Override
    public String toString() {
        // Lowercase names such as "expanded" are the form reported to the ad.
        return super.toString().toLowerCase();
    }

}
