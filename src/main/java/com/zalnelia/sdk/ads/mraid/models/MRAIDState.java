/*
 * MRAID ad states; toString gives lowercase names such as "default" or "expanded".
 */
package com.zalnelia.sdk.ads.mraid.models;

import java.util.Locale;

public enum MRAIDState {

    LOADING, DEFAULT, EXPANDED, RESIZED, HIDDEN;

    @Override
    public String toString() {
        return super.toString().toLowerCase(Locale.ROOT);
    }

}
