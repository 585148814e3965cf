/*
 * Base request handed to a mediation adapter; it holds the ad unit id, network-specific extras and
 * a test flag, and each subclass names its ad format through getAdFormat.
 */
package com.zalnelia.sdk.ads.mediation;

import android.os.Bundle;

import com.zalnelia.sdk.ads.core.request.AdFormat;

public abstract class MediationAdRequest {

    public String adUnitId;
    public Bundle mediationExtras;
    public boolean isTestAd;

    public MediationAdRequest(String adUnitId, Bundle mediationExtras, boolean isTestAd) {
        this.mediationExtras = mediationExtras;
        this.isTestAd = isTestAd;
        this.adUnitId = adUnitId;
    }

    public abstract AdFormat getAdFormat();

    public String getAdUnitId() {
        return adUnitId;
    }

    public Bundle getMediationExtras() {
        return mediationExtras;
    }

    public boolean isTestAd() {
        return isTestAd;
    }
}
