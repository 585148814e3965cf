/*
 * Drives an image ad through the same lifecycle as the HTML presenter. CREATE loads the ad's adm
 * value into the image view, and the view's callbacks become displayed, error and click events.
 * DESTROY destroys the view and clears every field. The load step and every callback check for
 * null fields, so nothing is loaded or sent once DESTROY has run.
 */
package com.zalnelia.sdk.ads.fullscreenad;

import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;

import com.zalnelia.sdk.ads.channel.ZalneliaAdClickedEvent;
import com.zalnelia.sdk.ads.channel.ZalneliaAdDisplayedEvent;
import com.zalnelia.sdk.ads.channel.ZalneliaAdErrorEvent;
import com.zalnelia.sdk.ads.channel.ZalneliaShowAdCloseButton;
import com.zalnelia.sdk.ads.core.base.AdData;
import com.zalnelia.sdk.ads.core.ui.AdView.AdViewListener;
import com.zalnelia.sdk.ads.core.ui.AdView.ImageAdView;
import com.zalnelia.sdk.ads.utils.error.ZalneliaAdsError;

/**
 * Presents an image ad in an ImageAdView and forwards its callbacks as Zalnelia ad events; it
 * registers itself as the view's listener, so imageAdView must be non-null even though it is not
 * annotated.
 */
public class FullScreenImageAdPresenter implements FullScreenAdPresenter, AdViewListener {
    public AdData adData;
    public ImageAdView imageAdView;
    public FullScreenAdListener fullScreenAdListener;

    /**
     *
     * @param adData Can't be null
     * @param imageAdView Can't be null
     * @param fullScreenAdListener Can't be null
     */
    public FullScreenImageAdPresenter(@NonNull AdData adData, ImageAdView imageAdView, @NonNull FullScreenAdListener fullScreenAdListener) {
        this.adData = adData;
        this.imageAdView = imageAdView;
        this.imageAdView.setAdViewListener(this);
        this.fullScreenAdListener = fullScreenAdListener;
    }

    private void destroy() {
        if (imageAdView != null) {
            imageAdView.destroy();
        }

        // Unlike the HTML presenter, the view reference is cleared as well, so getAdView returns
        // null after DESTROY.
        this.imageAdView = null;
        fullScreenAdListener = null;
        adData = null;
    }

    /**
     * Loads only while both the view and the ad data are still set, so a CREATE event that follows
     * DESTROY does nothing.
     */
    private void load() {
        if (imageAdView != null && adData != null) {
            imageAdView.loadAd(adData.getAdm());
        }
    }

    @Override
    public View getAdView(){
        // Returns the ImageAdView itself rather than an inner view, and null once destroy has run.
        return imageAdView;
    }

    @Override
    public void onActivityLifecycleEvent(ActivityLifecycleEvent activityLifecycleEvent) {
        switch (activityLifecycleEvent) {
            case CREATE:
                load();
                break;
            case DESTROY:
                destroy();
                break;
        }
    }

    @Override
    public void onAdViewClicked(String url) {
        // The click URL comes from the ad data, not from the url argument the view passes, and the
        // event is skipped when either the listener or the ad data has been cleared.
        if (fullScreenAdListener != null && adData != null) {
            fullScreenAdListener.onZalneliaAdEvent(new ZalneliaAdClickedEvent(adData.getClickUrl()));
        }
    }

    @Override
    public void onAdViewLaidOut() { }

    @Override
    public void onAdViewLoadError(ZalneliaAdsError error) {
        if(fullScreenAdListener != null){
            fullScreenAdListener.onZalneliaAdEvent(new ZalneliaAdErrorEvent(error));
        }
    }

    @Override
    public void onAdViewLoadFinished() {
        // Same order as the HTML presenter: the displayed event first, then a close button at the
        // top end corner.
        if(fullScreenAdListener != null) {
            fullScreenAdListener.onZalneliaAdEvent(new ZalneliaAdDisplayedEvent());
            fullScreenAdListener.onZalneliaAdEvent(new ZalneliaShowAdCloseButton(Gravity.TOP | Gravity.END));
        }
    }
}
