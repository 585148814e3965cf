package com.google.ads.mediation.admob;

/**
 * Stand-in for Google Mobile Ads' AdMob adapter (see com.google.android.gms.ads.MobileAds): only the key under which
 * AdRequest.Builder.addNetworkExtrasBundle keeps the AdMob extras (npa, rdp).
 */
public final class AdMobAdapter {
}
