package com.zalnelia.sdk.ads.core.request;

/**
 * Format of a requested ad.
 */
public enum AdFormat {
    /**
     * NONE is a placeholder value, so code holding a format must not assume that an ad was
     * actually requested.
     */
    NONE,
    BANNER,
    INTERSTITIAL,
    REWARDED_VIDEO
}
