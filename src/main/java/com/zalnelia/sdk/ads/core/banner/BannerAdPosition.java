/*
 * Two placements for a banner: top or bottom of the screen.
 */
package com.zalnelia.sdk.ads.core.banner;

public enum BannerAdPosition {
    TOP,
    BOTTOM
}
