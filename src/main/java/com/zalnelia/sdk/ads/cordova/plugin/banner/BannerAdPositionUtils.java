/*
 * Maps the plugin's position strings to Android layout gravity, centring the banner horizontally
 * at the top or bottom edge of the content frame.
 */
package com.zalnelia.sdk.ads.cordova.plugin.banner;

import android.view.Gravity;

public class BannerAdPositionUtils {
    public static final String POSITION_TOP = "TOP";
    public static final String POSITION_BOTTOM = "BOTTOM";

    public static int getLayoutGravityFromPositionCode(String positionCode) {
        switch (positionCode) {
            case POSITION_TOP: return Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            case POSITION_BOTTOM: return Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            // Codes are matched case-sensitively, so "top" also lands here.
            default: throw new IllegalArgumentException("Attempted to position ad with invalid ad position.");
        }
    }
}
