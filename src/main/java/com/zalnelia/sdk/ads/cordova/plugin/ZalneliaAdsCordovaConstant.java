/*
 * Holds the JSON keys read from the JavaScript request parameters and the event names written into
 * the "name" field of every event sent back. The string values, not the constant names, are what
 * the JavaScript side sees, so changing a value changes what its listeners must match.
 */
package com.zalnelia.sdk.ads.cordova.plugin;

/**
 * Constant strings used by this library
 */
public class ZalneliaAdsCordovaConstant {

    /**
     * Log tag under which CallbackContextHelper logs each event's JSON.
     */
    public static final String TAG = "ZalneliaAdsCordova";

    // Interstitial
    public static final String INTERSTITIAL_AD_UNIT_ID = "adUnitId";

    /**
     * Interstitial event names, sent with an empty message on success and a serialized
     * ZalneliaAdsError on failure.
     */
    public static final String INTERSTITIAL_ON_AD_LOADED = "InterstitialOnAdLoaded";
    public static final String INTERSTITIAL_ON_AD_FAILED_TO_LOAD = "InterstitialOnAdFailedToLoad";
    public static final String INTERSTITIAL_ON_AD_DISPLAYED = "InterstitialOnAdDisplayed";
    public static final String INTERSTITIAL_ON_AD_FAILED_TO_DISPLAY = "InterstitialOnAdFailedToDisplay";
    public static final String INTERSTITIAL_ON_AD_CLOSED = "InterstitialOnAdClosed";
    public static final String INTERSTITIAL_ON_AD_LEAVING_APPLICATION = "InterstitialOnAdLeavingApplication";

    // Banner
    public static final String AD_UNIT_ID = "adUnitId";
    public static final String BANNER_AD_SIZE = "adSize";
    public static final String BANNER_AD_POSITION = "position";

    /**
     * Banner event names, and BANNER_ON_FAILED_TO_RECEIVE_AD is also sent when showBanner is
     * called before any banner request.
     */
    public static final String BANNER_ON_RECEIVE_AD = "BannerOnReceiveAd";
    public static final String BANNER_ON_FAILED_TO_RECEIVE_AD = "BannerOnFailedToReceiveAd";
    public static final String BANNER_ON_LEFT_APPLICATION = "BannerOnLeftApplication";
    public static final String BANNER_ON_DISPLAY = "BannerOnDisplay";

    public static final String Banner_On_Hide = "BannerOnHide";

    // Rewarded Ad
    public static final String VIDEO_AD_UNIT_ID = "videoAdUnitId";

    /**
     * Rewarded video event names, whose values include the "Rewaded" spelling, which listeners
     * must match exactly.
     */
    public static final String REWADED_VIDEO_ON_AD_LOADED = "RewadedVideoOnAdLoaded";
    public static final String REWADED_VIDEO_ON_AD_FAILED_TO_LOAD = "RewadedVideoOnAdFailedToLoad";
    public static final String REWADED_VIDEO_ON_AD_DISPLAYED = "RewadedVideoOnAdDisplayed";
    public static final String REWADED_VIDEO_ON_AD_FAILED_TO_DISPLAY = "RewadedVideoOnAdFailedToDisplay";
    public static final String REWADED_VIDEO_ON_AD_CLOSED = "RewadedVideoOnAdClosed";
    public static final String REWADED_VIDEO_ON_AD_LEAVING_APPLICATION = "RewadedVideoOnAdLeavingApplication";
    public static final String REWADED_VIDEO_ON_USER_REWARD_EARNED = "RewadedVideoOnUserRewardEarned";

    // Events
    public static final String EVENT_NAME_KEY = "name";
    /**
     * Together with the name key, this forms the two keys of each event JSON object.
     */
    public static final String EVENT_MESSAGE_KEY = "message";
    /**
     * Sent once initialization completes, with the per-network status map as its message.
     */
    public static final String INITIALIZATION_COMPLETED = "InitializationCompleted";

}
