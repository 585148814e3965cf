/*
 * Each error constant carries a fixed English message, set through the constructor and read
 * through getMessage. The constant's name and its message are separate values, and only the
 * message is meant to be read by people.
 */
package com.zalnelia.sdk.ads.utils.error;

/**
 * Error codes of the SDK, each with a fixed message. The constant names reach JS through Gson
 * (e.g. "errorCodes":"NotLoaded"), so they must not be renamed.
 */
public enum ErrorCodes {
    AdAlreadyBeenShown("The ad has already been shown."),
    AdHtmlNotLoaded("The ad html could not be loaded."),
    AdNotReady("The ad is not ready to be shown."),
    AppNotForeground("The ad can't be shown while the app is not in the foreground."),
    AssetDownload("The ad asset could not be downloaded."),
    ConnectionError("The ad server could not be reached."),
    InvalidAdType("The ad type is not supported."),
    InvalidUrl("The url is invalid."),
    MediationShowError("The mediated network failed to show the ad."),
    NoAdData("No ad data found."),
    NoAdapterFound("No mediation adapter found for the ad unit."),
    NoAdsParserFound("No parser found for the ad provider."),
    NoSDKConfigFound("No SDK configuration found."),
    NonActivityContext("The context must be an Activity."),
    NotInitialized("Zalnelia Ads is not initialized. Call ZalneliaAds.initialize first."),
    NotLoaded("The ad is not loaded."),
    NullAdSize("The ad size can't be null."),
    NullPlacementId("The ad unit id can't be null."),
    PlayerError("The video player failed."),
    UnAuthorized("The request was not authorized."),
    UnKnown("Unknown error."),
    ViewDestroyed("The ad view has been destroyed.");

    /**
     * Fixed per constant when the enum is loaded, and never changed afterwards.
     */
    private final String message;

    ErrorCodes(String message) {
        this.message = message;
    }

    /**
     * Returns the text given in the constant's declaration. For example, NotLoaded returns "The ad
     * is not loaded."
     */
    public String getMessage() {
        return message;
    }
}
