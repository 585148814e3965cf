package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads (see MobileAds): why an ad load failed; here always no fill.
 */
public class LoadAdError extends AdError {

    public LoadAdError(int code, String message) {
        super(code, message);
    }

    /**
     * The answer the stand-in gives to every load, as there is no ad network here.
     */
    public static LoadAdError noFill() {
        return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.");
    }
}
