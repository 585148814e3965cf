/*
 * Drives one native banner per instance for a Cordova plugin. requestAd reads the ad unit, size
 * and position from JSON options, then on the UI thread replaces any previous BannerAdView with a
 * new one, adds it hidden to the activity content and starts loading. show and hide toggle
 * visibility, resume or pause the view, and show re-applies gravity and cutout-safe margins. Ad
 * callbacks from the view become named events on the stored Cordova callback context. requestAd
 * must run before show or hide, since both dereference the view.
 */
package com.zalnelia.sdk.ads.cordova.plugin.banner;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import com.zalnelia.sdk.ads.cordova.plugin.CallbackContextHelper;
import com.zalnelia.sdk.ads.core.banner.BannerAdSize;
import com.zalnelia.sdk.ads.core.banner.BannerAdView;
import com.zalnelia.sdk.ads.schedulers.ZalneliaAdsRxSchedulers;
import com.zalnelia.sdk.ads.utils.error.ZalneliaAdsError;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents the native implementation for the Cordova Banner plugin.
 */
public class CordovaBannerAd extends BannerAdView.BannerAdEventListener {
    /**
     * Replaced on each requestAd and read by show, hide and updatePosition, all inside UI-thread
     * runnables.
     */
    private BannerAdView bannerAdView;
    /**
     * Set by hide and cleared by show or a new request; while true, updatePosition leaves the
     * layout alone.
     */
    private boolean hidden;
    /**
     * Kept so layout params can be rebuilt later; it must be set before createAdView, which reads
     * it.
     */
    private String positionCode;
    private final ZalneliaAdsRxSchedulers zalneliaAdsRxSchedulers;
    /**
     * Listeners and hide skip sending when it is null.
     */
    private CallbackContext callbackContext;
    /**
     * Per-side pixel margins; all zero means no cutout offset.
     */
    private static class Insets {
        int top = 0;
        int bottom = 0;
        int left = 0;
        int right = 0;
    }

    public CordovaBannerAd(CallbackContext callbackContext, ZalneliaAdsRxSchedulers zalneliaAdsRxSchedulers) {
        this.zalneliaAdsRxSchedulers = zalneliaAdsRxSchedulers;
        this.callbackContext = callbackContext;
    }

    public void requestAd(final Activity activity, final JSONObject options) {

        //get the ad unit, the size and the position
        try {
            // getString throws JSONException when a key is missing, which is reported below as
            // BannerOnFailedToReceiveAd with no view created.
            final String adUnit = options.getString("adUnitId");
            final BannerAdSize bannerAdSize = BannerAdSizeConverter.convertToBannerAdSize(options.getString("adSize"));
            final String position = options.getString("position");

            // View work must run on the UI thread; the options were already read on the caller's
            // thread.
            activity.runOnUiThread(() -> {
                if (bannerAdView != null) {
                    // The previous banner is destroyed before the field is overwritten, so only
                    // the newest view stays referenced here.
                    bannerAdView.destroy();
                }

                // An unknown position code makes this throw IllegalArgumentException on the UI
                // thread, before loadAd runs.
                create(activity, adUnit, bannerAdSize, position);
                bannerAdView.loadAd();
            });

        } catch(JSONException err) {
            CallbackContextHelper.getInstance().
                    sendErrorEventWithPlainTextMessage(
                            "BannerOnFailedToReceiveAd",
                            err.getMessage(),
                            callbackContext);
        }

    }

    private void create(Activity activity, String adUnit, BannerAdSize bannerAdSize, String position) {
        this.positionCode = position;
        this.hidden = false;
        createAdView(activity, adUnit, bannerAdSize);
    }

    private void createAdView(Activity activity, String adUnit, BannerAdSize bannerAdSize) {
        this.bannerAdView = new BannerAdView(activity);

        bannerAdView.setBackgroundColor(Color.TRANSPARENT);
        bannerAdView.setAdUnitId(adUnit);
        bannerAdView.setBannerAdSize(bannerAdSize);
        // Added as GONE so nothing shows until show is called, even after the ad loads.
        bannerAdView.setVisibility(View.GONE);

        FrameLayout.LayoutParams params = getLayoutParams(activity);
        activity.addContentView(bannerAdView, params);
        bannerAdView.setBannerAdEventListener(this);
    }

    public void show(final Activity activity) {
        activity.runOnUiThread(() -> {
            hidden = false;
            bannerAdView.setVisibility(View.VISIBLE);
            updatePosition(activity);
            bannerAdView.resume();
        });
    }

    private void updatePosition(final Activity activity) {
        if (bannerAdView != null && !this.hidden) {
            // Called from show's UI-thread runnable, where runOnUiThread runs the block
            // immediately rather than queuing it.
            activity.runOnUiThread(() -> {
                FrameLayout.LayoutParams params = getLayoutParams(activity);
                bannerAdView.setLayoutParams(params);
            });
        }
    }

    private FrameLayout.LayoutParams getLayoutParams(Activity activity) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = BannerAdPositionUtils.getLayoutGravityFromPositionCode(this.positionCode);
        Insets insets = getSafeInsets(activity);
        // Each cutout inset becomes the margin on its side, so the banner stays in the safe area.
        layoutParams.topMargin = insets.top;
        layoutParams.leftMargin = insets.left;
        layoutParams.bottomMargin = insets.bottom;
        layoutParams.rightMargin = insets.right;

        return layoutParams;
    }

    private Insets getSafeInsets(Activity activity) {
        Insets insets = new Insets();

        // DisplayCutout exists only from API 28 (P), so earlier devices get zero margins.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return insets;

        Window window = activity.getWindow();
        if (window == null) return insets;

        // Root insets are null while the decor view is not attached, which also yields zero
        // margins.
        WindowInsets windowInsets = window.getDecorView().getRootWindowInsets();
        if (windowInsets == null) return insets;

        DisplayCutout displayCutout = windowInsets.getDisplayCutout();
        if (displayCutout == null) return insets;

        // Example: a top notch reporting 80 px gives topMargin 80 and leaves the other sides at 0.
        insets.top = displayCutout.getSafeInsetTop();
        insets.left = displayCutout.getSafeInsetLeft();
        insets.bottom = displayCutout.getSafeInsetBottom();
        insets.right = displayCutout.getSafeInsetRight();

        return insets;
    }

    public void hide(final Activity activity) {
        activity.runOnUiThread(() -> {
            hidden = true;
            bannerAdView.setVisibility(View.GONE);
            bannerAdView.pause();

            // BannerOnHide is sent from the UI thread after the view is gone, with an empty
            // payload.
            if (callbackContext != null) {
                CallbackContextHelper.getInstance().sendSuccessEvent(
                        "BannerOnHide",
                        "",
                        callbackContext);
            }
        });
    }

    /**
     * Each listener forwards one view event to JavaScript under a fixed event name with an empty
     * payload; a null callback context drops it.
     */
    @Override
    public void onAdLoaded(BannerAdView adView) {
        if (callbackContext != null) {
            CallbackContextHelper.getInstance().sendSuccessEvent(
                    "BannerOnReceiveAd",
                    "",
                    callbackContext);
        }
    }

    @Override
    public void onAdLeftApplication(BannerAdView adView) {
        if (callbackContext != null) {
            CallbackContextHelper.getInstance().sendSuccessEvent(
                    "BannerOnLeftApplication",
                    "",
                    callbackContext);
        }
    }

    @Override
    public void onAdDisplayed(BannerAdView adView) {
        if (callbackContext != null) {
            CallbackContextHelper.getInstance().sendSuccessEvent(
                    "BannerOnDisplay",
                    "",
                    callbackContext);
        }
    }

    /**
     * Failures carry the ZalneliaAdsError as a JSON object, unlike the plain-text message used for
     * option errors in requestAd.
     */
    @Override
    public void onAdFailedToLoad(BannerAdView adView, ZalneliaAdsError error) {
        if (callbackContext != null) {
            CallbackContextHelper.getInstance().sendErrorEventWithJsonObject(
                    "BannerOnFailedToReceiveAd",
                    error,
                    callbackContext);
        }
    }
}
