/*
 * Placement kinds of an MRAID ad; toString gives "inline" or "interstitial".
 */
package com.zalnelia.sdk.ads.mraid.models;

import java.util.Locale;

public enum MRAIDPlacementType {

    INLINE, INTERSTITIAL;

    @Override
    public String toString() {
        return super.toString().toLowerCase(Locale.ROOT);
    }
}
