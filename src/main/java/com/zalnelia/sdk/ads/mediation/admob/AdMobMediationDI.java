/*
 * Keeps one static AdMobMediationFactory built from the current settings; the getter returns null
 * until initialize runs, and each initialize replaces it.
 */
package com.zalnelia.sdk.ads.mediation.admob;

import com.zalnelia.sdk.ads.internal.InternalZalneliaAds;

public class AdMobMediationDI {
    private static AdMobMediationFactory adMobMediationFactory;

    public static void initialize(){
        adMobMediationFactory = new AdMobMediationFactory(InternalZalneliaAds.getInstance().getSettings());
    }

    public static AdMobMediationFactory getAdMobMediationFactory(){
        return adMobMediationFactory;
    }
}
