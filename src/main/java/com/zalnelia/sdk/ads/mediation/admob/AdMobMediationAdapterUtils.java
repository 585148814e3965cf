package com.zalnelia.sdk.ads.mediation.admob;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;

import com.zalnelia.sdk.ads.core.banner.BannerAdSize;
import com.google.android.gms.ads.AdSize;

/**
 * AdMobMediationAdapterUtils class is responsible for size mapping operations
 */

public class AdMobMediationAdapterUtils {
    /**
     * Key name for the ad unit id; not referenced within this adapter.
     */
    public static final String AD_UNIT_ID = "ad_unit_id";

    /**
     * Used in place of the request's ad unit id whenever the request is marked as a test ad.
     */
    public static final String BANNER_TEST_AD_UNIT_ID = "ca-app-pub-3940256099942544/6300978111";
    public static final String INTERSTITIAL_TEST_AD_UNIT_ID = "ca-app-pub-3940256099942544/1033173712";
    public static final String REWARDED_TEST_AD_UNIT_ID = "ca-app-pub-3940256099942544/5224354917";


    /**
     * Map BannerAdSize to AdMobAdSize
     *
     * @param activity Activity used to measure the screen
     * @param bannerAdSize The BannerAdSize requested by user
     * @return AdMobAdSize
     */

    public static AdSize adMobAdSizeFromBannerAdSize(Activity activity, BannerAdSize bannerAdSize){
        // Exact equals checks; any size not listed here, including unknown values, falls through
        // to the adaptive size.
        AdSize adSize;
        if (BannerAdSize.BANNER.equals(bannerAdSize)) {
            adSize = AdSize.BANNER;
        } else if (BannerAdSize.FULL_BANNER.equals(bannerAdSize)) {
            adSize = AdSize.FULL_BANNER;
        } else if (BannerAdSize.LARGE_BANNER.equals(bannerAdSize)) {
            adSize = AdSize.LARGE_BANNER;
        } else if (BannerAdSize.LEADERBOARD.equals(bannerAdSize)) {
            adSize = AdSize.LEADERBOARD;
        } else if (BannerAdSize.MEDIUM_RECTANGLE.equals(bannerAdSize)) {
            adSize = AdSize.MEDIUM_RECTANGLE;
        } else {
            // Anything not mapped above, including null, gets an anchored adaptive banner fitted
            // to the screen width.
            adSize = getAdSize(activity);
        }
        return adSize;
    }

    private static AdSize getAdSize(Activity activity) {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // The adaptive API wants width in dp, so pixels are divided by density, e.g. 1080 px at
        // density 2.75 gives 392 dp after truncation.
        int adaptiveWidth = (int) (widthPixels / density);

        // Get Adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adaptiveWidth);
    }
}
