package com.zalnelia.sdk.ads.mediation.banner;

import android.os.Bundle;

import com.zalnelia.sdk.ads.core.banner.BannerAdSize;
import com.zalnelia.sdk.ads.core.request.AdFormat;
import com.zalnelia.sdk.ads.mediation.MediationAdRequest;

/**
 * Class used to create a mediation banner ad
 */
public class MediationBannerAdRequest extends MediationAdRequest {

    /**
     * Public and mutable, so it may change after construction; getAdSize() returns the current
     * value.
     */
    public BannerAdSize bannerAdSize;

    /**
     * {@link MediationAdRequest#MediationAdRequest(String, Bundle, boolean)}
     *
     * @param bannerAdSize size of the banner
     * @param adUnitId mediation unit id
     * @param extras mediation extras
     * @param isTest true if test mode is on, otherwise false
     */
    public MediationBannerAdRequest(BannerAdSize bannerAdSize, String adUnitId, Bundle extras, boolean isTest) {
        // The base class holds the unit id, extras and test flag shared by all formats.
        super(adUnitId, extras, isTest);

        this.bannerAdSize = bannerAdSize;
    }

    /**
     * Banner AdFormat
     *
     * @return AdFormat banner format type {@link AdFormat}
     */
    @Override
    public AdFormat getAdFormat() {
        // Fixed per subclass; callers use this to tell request kinds apart.
        return AdFormat.BANNER;
    }

    /**
     * @return BannerAdSize banner size
     */
    public BannerAdSize getAdSize() {
        return bannerAdSize;
    }
}
