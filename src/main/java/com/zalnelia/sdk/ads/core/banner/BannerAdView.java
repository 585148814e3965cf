package com.zalnelia.sdk.ads.core.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.zalnelia.sdk.ads.utils.error.ZalneliaAdsError;

/**
 * A view facilitating banner ads integration which can show banners, handle ad network's request and refreshing them at regular
 * intervals.<br>
 * <br>
 * The view is instantiable both programmatically and in xml layout files. A banner ad should be loaded
 * by calling {@link #loadAd()} after setting its {@link #setBannerAdSize(BannerAdSize)} (optional for smart banners) and
 * {@link #setAdUnitId(String)}. If nothing is specified the banner size is {@link BannerAdSize#SMART_BANNER} and
 * adUnitId is null by default.
 * <br>
 * The refresh happens at the banner refresh rate of the SDK configuration while the view is visible.
 */
public class BannerAdView extends RelativeLayout {

    /**
     * A class contains callbacks for various Banner ad related events
     */
    public static class BannerAdEventListener {

        public BannerAdEventListener() {
        }

        /**
         * Called when Banner ad is loaded and ready for displaying
         *
         * @param adView the Banner ad view got loaded
         */
        public void onAdLoaded(BannerAdView adView) {
        }

        /**
         * Called when Banner ad fails to display
         *
         * @param adView the Banner ad view failed to show
         * @param error  the error response describing the failure reason
         */
        public void onAdFailedToDisplay(BannerAdView adView, ZalneliaAdsError error) {
        }

        /**
         * Called when a Banner ad has been displayed
         *
         * @param adView the Banner view has been displayed
         */
        public void onAdDisplayed(BannerAdView adView) {
        }

        /**
         * Called when the Banner ad made the user leave the application
         *
         * @param adView the Banner view
         */
        public void onAdLeftApplication(BannerAdView adView) {
        }

        /**
         * Called when Banner ad view has been closed
         *
         * @param adView the Banner view has been closed
         */
        public void onAdClosed(BannerAdView adView) {
        }

        /**
         * Called when Banner ad failed to load
         *
         * @param adView the Banner view that failed to load
         * @param error  the error response
         */
        public void onAdFailedToLoad(BannerAdView adView, ZalneliaAdsError error){}
    }

    /**
     * Null after destroy; the public calls below then throw NullPointerException.
     */
    public BannerAdController bannerAdController;
    /**
     * Set once by the first layout pass and never reset.
     */
    public boolean isLaidOut;

    public BannerAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs);
    }

    public BannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public BannerAdView(Context context) {
        super(context);
        initialize(context, null);
    }

    private void initialize(Context context, AttributeSet attrs) {
        bannerAdController = new BannerAdController(this, attrs);
    }

    public void setBannerAdEventListener(BannerAdEventListener bannerAdEventListener) {
        bannerAdController.setBannerAdEventListener(bannerAdEventListener);
    }

    /**
     * Set the placement Id for which the Banner ad will be loaded
     *
     * @param adUnitId the value of the placement Id
     */
    public void setAdUnitId(String adUnitId) {
        bannerAdController.setAdUnitId(adUnitId);
    }

    /**
     * Set the Banner ad size to load ad from ad networks and showing them on the banner view. If the size not set,
     * it defaults to {@link BannerAdSize#SMART_BANNER}
     *
     * @param bannerAdSize the ad size of the Banner ad
     */
    public void setBannerAdSize(BannerAdSize bannerAdSize) {
        bannerAdController.setBannerAdSize(bannerAdSize);
    }

    /**
     * Call this method to request ad from the ad networks and show them on the banner view
     */
    public void loadAd() {
        bannerAdController.loadAd();
    }

    /**
     * Call this method when the banner view is going to be paused/hidden from the screen and will be shown
     * after sometime
     */
    public void pause() {
        bannerAdController.pause();
    }

    /**
     * Call this method when the banner view is being shown again after been paused/hidden from the screen sometime ago
     */
    public void resume() {
        bannerAdController.resume();
    }

    /**
     * Stops refresh and releases the ad before detaching, so no late callback can add views to
     * this layout.
     */
    public void destroy() {
        bannerAdController.destroy();
        bannerAdController = null;

        removeAllViews();

        ViewParent viewParent = getParent();
        if (viewParent instanceof ViewGroup) {
            ((ViewGroup) viewParent).removeView(this);
        }
    }

    @Override
    public boolean isLaidOut() {
        return isLaidOut;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        isLaidOut = true;
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        // Changes on ancestors are ignored; only this view's own visibility drives the refresh
        // timer.
        if (changedView != this) {
            return;
        }

        // Visibility callbacks can arrive during the super constructor before the controller
        // exists, and after destroy.
        if (bannerAdController != null) {
            bannerAdController.adViewVisibilityChange(visibility);
        }
    }

    public void addAdView(View view, LayoutParams layoutParams) {
        // Holds one ad child at a time; the previous creative is removed before the new one is
        // added.
        removeAllViews();
        addView(view, layoutParams);
    }
}
