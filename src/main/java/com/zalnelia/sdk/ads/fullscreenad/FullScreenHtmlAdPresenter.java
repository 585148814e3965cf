/*
 * Drives an HTML ad from the hosting activity's lifecycle. A CREATE event loads the ad markup into
 * the view, and the view reports back through the listener callbacks. A DESTROY event tears the
 * view down and drops the listener and the ad data. Every callback checks the listener for null,
 * so view callbacks that arrive after DESTROY are silently dropped.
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
import com.zalnelia.sdk.ads.core.ui.AdView.AdView;
import com.zalnelia.sdk.ads.core.ui.AdView.AdViewListener;
import com.zalnelia.sdk.ads.utils.error.ZalneliaAdsError;

/**
 * Presents an HTML ad in an AdView and turns its callbacks into Zalnelia ad events for the
 * full-screen listener; it registers itself as the view's listener on construction.
 */
public class FullScreenHtmlAdPresenter implements FullScreenAdPresenter, AdViewListener {

    public AdData adData;
    public AdView adView;
    public FullScreenAdListener fullScreenAdListener;

    /**
     *
     * @param adView Can't be null
     * @param adData Can't be null
     * @param fullScreenAdListener Can't be null
     */
    public FullScreenHtmlAdPresenter(@NonNull AdView adView, @NonNull AdData adData, @NonNull FullScreenAdListener fullScreenAdListener){
        this.adView = adView;
        this.adData = adData;
        this.fullScreenAdListener = fullScreenAdListener;
        this.adView.setAdViewListener(this);
    }

    /**
     * Destroys the view, then clears the listener and the ad data, but leaves the adView field
     * set; clearing the listener is what stops later view callbacks from reaching the full-screen
     * listener.
     */
    private void destroy(){
        if(adView != null) {
            adView.destroy();
        }

        fullScreenAdListener = null;
        adData = null;
    }

    @Override
    public View getAdView(){
        if(adView != null) {
            return adView.getAdView();
        }
        return null;
    }

    @Override
    public void onActivityLifecycleEvent(ActivityLifecycleEvent activityLifecycleEvent){
        switch (activityLifecycleEvent){
            case CREATE:
                if(adData != null){
                    // getAdm supplies the markup handed to the view; if DESTROY has already
                    // cleared adData, nothing is loaded.
                    adView.loadAd(adData.getAdm());
                }
                break;
            case DESTROY:
                destroy();
                break;
        }
    }

    @Override
    public void onAdViewClicked(String url) {
        if(fullScreenAdListener != null){
            // The URL reported by the view is forwarded unchanged, unlike the image presenter,
            // which reports the ad data's click URL instead.
            fullScreenAdListener.onZalneliaAdEvent(new ZalneliaAdClickedEvent(url));
        }
    }

    @Override
    public void onAdViewLaidOut() {
    }

    @Override
    public void onAdViewLoadError(ZalneliaAdsError error) {
        if(fullScreenAdListener != null){
            fullScreenAdListener.onZalneliaAdEvent(new ZalneliaAdErrorEvent(error));
        }
    }

    @Override
    public void onAdViewLoadFinished() {
        if(fullScreenAdListener != null) {
            // The displayed event is always sent before the close-button request, and the button
            // is placed at the top end corner (the top right in left-to-right layouts).
            fullScreenAdListener.onZalneliaAdEvent(new ZalneliaAdDisplayedEvent());
            fullScreenAdListener.onZalneliaAdEvent(new ZalneliaShowAdCloseButton(Gravity.TOP | Gravity.END));
        }
    }
}
