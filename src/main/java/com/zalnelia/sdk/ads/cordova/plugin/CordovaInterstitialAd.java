/*
 * Bridges one InterstitialAd to the plugin's callback, turning load requests from JavaScript into
 * SDK calls and SDK listener callbacks into named events. Only one ad is kept, and each new
 * request destroys the previous one first. Loading and showing run on the activity's UI thread,
 * while events go through CallbackContextHelper on the context passed in at construction.
 */
package com.zalnelia.sdk.ads.cordova.plugin;

import android.app.Activity;

import com.zalnelia.sdk.ads.core.interstitial.InterstitialAd;
import com.zalnelia.sdk.ads.core.interstitial.InterstitialAdListener;
import com.zalnelia.sdk.ads.utils.error.ZalneliaAdsError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

public class CordovaInterstitialAd extends InterstitialAdListener {

    private InterstitialAd interstitialAd;
    private Gson gson = new Gson();
    private CallbackContext callbackContext;

    /**
     * Package-private, so the plugin class creates it, and a null context here means events have
     * nowhere to go.
     */
    CordovaInterstitialAd(CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
    }

    /**
     * Destroying the old ad before assigning the new one ensures only one interstitial is ever
     * live, and the new ad gets this object as its listener.
     */
    public void requestInterstitial(Activity activity, JSONObject dataObject) {
        try {
            if (interstitialAd != null) {
                interstitialAd.destroy();
            }
            // getString throws JSONException when "adUnitId" is absent, which is reported below as
            // a failed-to-load event instead of reaching Cordova.
            interstitialAd = new InterstitialAd(dataObject.getString(ZalneliaAdsCordovaConstant.INTERSTITIAL_AD_UNIT_ID), this);
            // The lambda reads the field when it runs, so a later request that replaces the field
            // before this runs would load the newer ad.
            activity.runOnUiThread(() -> interstitialAd.load(activity));
        } catch (JsonSyntaxException | JSONException e) {
            CallbackContextHelper.getInstance().sendErrorEventWithPlainTextMessage(ZalneliaAdsCordovaConstant.INTERSTITIAL_ON_AD_FAILED_TO_LOAD, e.getMessage(), callbackContext);
        }
    }

    /**
     * Does nothing when no ad has been requested, and the plugin class sends the error for that
     * case before calling here.
     */
    public void showInterstitial(Activity activity) {
        if (interstitialAd != null) {
            activity.runOnUiThread(() -> interstitialAd.show());
        }
    }

    @Override
    public void onAdFailedToLoad(ZalneliaAdsError zalneliaAdsError) {
        // The error object is serialized to JSON as the event message.
        CallbackContextHelper.getInstance().sendErrorEventWithJsonObject(ZalneliaAdsCordovaConstant.INTERSTITIAL_ON_AD_FAILED_TO_LOAD, zalneliaAdsError, callbackContext);
    }

    @Override
    public void onAdLoaded() {
        // Successful lifecycle events carry an empty string as their message.
        CallbackContextHelper.getInstance().sendSuccessEvent(ZalneliaAdsCordovaConstant.INTERSTITIAL_ON_AD_LOADED, "", callbackContext);
    }

    @Override
    public void onAdDisplayed() {
        CallbackContextHelper.getInstance().sendSuccessEvent(ZalneliaAdsCordovaConstant.INTERSTITIAL_ON_AD_DISPLAYED, "", callbackContext);
    }

    @Override
    public void onAdFailedToDisplay(ZalneliaAdsError zalneliaAdsError) {
        CallbackContextHelper.getInstance().sendErrorEventWithJsonObject(ZalneliaAdsCordovaConstant.INTERSTITIAL_ON_AD_FAILED_TO_DISPLAY, zalneliaAdsError, callbackContext);
    }

    @Override
    public void onAdClosed() {
        CallbackContextHelper.getInstance().sendSuccessEvent(ZalneliaAdsCordovaConstant.INTERSTITIAL_ON_AD_CLOSED, "", callbackContext);
    }

    @Override
    public void onAdLeftApplication() {
        CallbackContextHelper.getInstance().sendSuccessEvent(ZalneliaAdsCordovaConstant.INTERSTITIAL_ON_AD_LEAVING_APPLICATION, "", callbackContext);
    }
}
