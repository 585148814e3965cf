/*
 * Contract for banner presenters: callers set a listener, call load and later destroy, and results
 * come back through the listener callbacks, each of which passes the presenter so one listener can
 * serve several.
 */
package com.zalnelia.sdk.ads.core.banner.presenter;

import android.view.View;

import com.zalnelia.sdk.ads.utils.error.ZalneliaAdsError;

public interface BannerAdsPresenter {

    interface BannerAdsPresenterListener {
        void onAdLoaded(BannerAdsPresenter bannerAdsPresenter, View adView);

        void onAdError(BannerAdsPresenter bannerAdsPresenter, ZalneliaAdsError error);

        void onAdViewLaidOut(BannerAdsPresenter bannerAdsPresenter);

        void onAdClicked(BannerAdsPresenter bannerAdsPresenter);
    }

    void load();

    void setListener(BannerAdsPresenterListener listener);

    void destroy();
}
