package com.zalnelia.sdk.ads.core.request;

/**
 * Type of an ad response.
 */
public enum AdType {
    /**
     * These are the two response shapes, and they are kept separate from AdFormat, which describes
     * the requested format.
     */
    MULTI, VAST
}
