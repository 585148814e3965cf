package com.zalnelia.sdk.ads.utils.values;

/**
 * Holds static values that needs to be kept organised and controlled.
 *
 */
public class StaticValues {

    /**
     * Constant representing a banner ad.
     */
    public static final String BANNER = "banner";
    /**
     * Constant representing an Interstitial ad.
     */
    public static final String INTERSTITIAL = "interstitial";
    /**
     * Constant representing a Rewarded video ad.
     */
    public static final String REWARDED_VIDEO = "rewardedVideo";
    /**
     * Constant used to identify the the VAST creative type.
     */
    public static final String VAST = "vast";
    /**
     * Constant used to identify the the HTML creative type.
     */
    public static final String HTML = "html";
    /**
     * Constant used to identify the the Image creative type.
     */
    public static final String IMAGE = "image";
    /**
     * Constant used to identify the the Video creative type.
     */
    public static final String VIDEO = "video";
    /**
     * Constant used to identify the the Error creative type.
     */
    public static final String ERROR = "error";

}
