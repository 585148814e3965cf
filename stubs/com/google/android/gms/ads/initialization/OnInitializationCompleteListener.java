package com.google.android.gms.ads.initialization;

/**
 * Stand-in for Google Mobile Ads (see MobileAds): told when MobileAds.initialize completes.
 */
public interface OnInitializationCompleteListener {

    void onInitializationComplete(InitializationStatus initializationStatus);
}
