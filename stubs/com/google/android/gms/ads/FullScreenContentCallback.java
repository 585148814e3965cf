package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads (see MobileAds): events of a shown full-screen ad; never called, as no ad loads.
 */
public abstract class FullScreenContentCallback {

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdImpression() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdClicked() {
    }
}
