/*
 * Entry point that Cordova calls with an action name and a JSON array of arguments, routing each
 * action to initialization or to one of three lazily created ad bridges for interstitial, rewarded
 * and banner ads. The callback context from "initialise" is kept and handed to each bridge when it
 * is first created, so every later ad event reaches the JavaScript callback from the initialise
 * call. The expected order is initialise, then a request, then show.
 */
package com.zalnelia.sdk.ads.cordova.plugin;

import com.zalnelia.sdk.ads.ZalneliaAds;
import com.zalnelia.sdk.ads.cordova.plugin.banner.CordovaBannerAd;
import com.zalnelia.sdk.ads.initialization.InitializationStatus;
import com.zalnelia.sdk.ads.initialization.OnZalneliaAdsInitializationCompleted;
import com.zalnelia.sdk.ads.schedulers.ZalneliaAdsRxSchedulers;
import com.zalnelia.sdk.ads.utils.settings.Settings;
import com.google.gson.Gson;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZalneliaAdsCordova extends CordovaPlugin {

    private String TAG = "ZalneliaAdsCordova";
    private Gson gson = new Gson();
    /**
     * Set only by "initialise", and each bridge copies it once at creation, so a bridge created
     * before initialise keeps a null context even after initialise runs.
     */
    private CallbackContext globalCallbackContext;

    private CordovaInterstitialAd cordovaInterstitialAd;
    private CordovaRewardedAd cordovaRewardedAd;
    private CordovaBannerAd cordovaBannerAd;

    /**
     * Uses the first array element as the parameter object or an empty object when the array is
     * empty, and a first element that is not an object gets an error reply and returns false. Any
     * other action name, known or not, returns true, and the callbackContext of non-initialise
     * actions is not used.
     */
    @Override
    public boolean execute(String action, JSONArray data, CallbackContext callbackContext) throws JSONException {
        final JSONObject parameters;

        try {
            if (data.length() > 0) {
                parameters = data.getJSONObject(0);
            } else {
                parameters = new JSONObject();
            }
        } catch (JSONException exception) {
            callbackContext.error("Error encountered: " + exception.getMessage());
            return false;
        }


        if (action.equals("initialise")) {
            // Stored before initialising so that ad bridges created afterwards send their events
            // to this same callback.
            globalCallbackContext = callbackContext;
            this.initialise(parameters, callbackContext);

        } else if (action.equals("requestInterstitial")) {


            this.requestInterstitial(parameters);

        } else if (action.equals("showInterstitial")) {

            this.showInterstitial();

        }else if(action.equals("requestRewardVideo")) {
            this.requestRewardedAd(parameters);

        } else if(action.equals("showRewardVideo")) {
           this.showRewardedAd();
        }else if(action.equals("requestBanner")) {
            this.requestBannerAd(parameters);

        } else if(action.equals("showBanner")) {
            this.showBannerAd();

        }else if(action.equals("hideBanner")) {
            this.hideBannerAd();

        }

        return true;
    }

    /**
     * optBoolean defaults to false and optString to "", so omitted keys turn flags off and give an
     * empty consent string.
     */
    public void initialise(JSONObject data, CallbackContext callbackContext) {

        Settings settings = new Settings();

        settings.setCOPPACompliant(data.optBoolean("isCOPPACompliant"));
        settings.setDebugModeEnabled(data.optBoolean("isDebugModeEnabled"));
        settings.setTestModeEnabled(data.optBoolean("isTestModeEnabled"));

        settings.setWithUserConsent(data.optBoolean("withUserConsent"));

        settings.setGdprConsentString(data.optString("gdprConsentString"));

        // Completion is reported as an InitializationCompleted event whose message is the network
        // status map.
        ZalneliaAds.initialize(cordova.getActivity(), settings, new OnZalneliaAdsInitializationCompleted() {
            @Override
            public void onInitializationCompleted(InitializationStatus status) {
                CallbackContextHelper.getInstance().sendSuccessEvent(ZalneliaAdsCordovaConstant.INITIALIZATION_COMPLETED, status.getAdNetworkStatusMap(), callbackContext);
            }
        });
    }

    /**
     * The bridge is created on the first request only and reused, so later requests replace its ad
     * but keep the context captured then.
     */
    private void requestInterstitial(JSONObject parameters) {

        if (cordovaInterstitialAd == null) {
            cordovaInterstitialAd = new CordovaInterstitialAd(globalCallbackContext);
        }

        cordovaInterstitialAd.requestInterstitial(cordova.getActivity(), parameters);
    }

    /**
     * Without a prior request this sends a failed-to-display error on the stored context instead
     * of doing nothing.
     */
    private void showInterstitial() {

        if (cordovaInterstitialAd != null) {
            cordovaInterstitialAd.showInterstitial(cordova.getActivity());
        } else {
            CallbackContextHelper.getInstance().sendErrorEventWithPlainTextMessage(ZalneliaAdsCordovaConstant.INTERSTITIAL_ON_AD_FAILED_TO_DISPLAY, "InterstitialAd not found. Please request interstitial ad first.", globalCallbackContext);
        }
    }


    private void requestRewardedAd(JSONObject parameters) {

        if (cordovaRewardedAd == null) {
            cordovaRewardedAd = new CordovaRewardedAd(globalCallbackContext);
        }
        cordovaRewardedAd.requestAd(cordova.getActivity(), parameters);

    }

    /**
     * Mirrors showInterstitial, reporting a failed-to-display error when no rewarded request was
     * made.
     */
    private void showRewardedAd() {
        if (cordovaRewardedAd != null) {
            cordovaRewardedAd.showAd(cordova.getActivity());
        } else {
            CallbackContextHelper.getInstance().sendErrorEventWithPlainTextMessage(ZalneliaAdsCordovaConstant.REWADED_VIDEO_ON_AD_FAILED_TO_DISPLAY, "RewardedAd not found. Please request rewarded ad first.", globalCallbackContext);
        }
    }

    /**
     * The banner bridge also gets a new scheduler instance, created together with it on the first
     * banner request.
     */
    private void requestBannerAd(JSONObject parameters) {
        if(cordovaBannerAd == null) {
            cordovaBannerAd = new CordovaBannerAd(globalCallbackContext, new ZalneliaAdsRxSchedulers());
        }

        cordovaBannerAd.requestAd(cordova.getActivity(), parameters);
    }

    /**
     * A show without a prior request is reported under the banner failed-to-receive event name,
     * since it has no display-failure event of its own.
     */
    private void showBannerAd() {
        if (cordovaBannerAd != null) {
            cordovaBannerAd.show(cordova.getActivity());
        } else {
            CallbackContextHelper.getInstance().sendErrorEventWithPlainTextMessage(ZalneliaAdsCordovaConstant.BANNER_ON_FAILED_TO_RECEIVE_AD, "Banner ad not found. Please request banner ad first.", globalCallbackContext);
        }
    }

    /**
     * Hiding before any request does nothing and sends no event.
     */
    private void hideBannerAd() {
        if (cordovaBannerAd != null) {
            cordovaBannerAd.hide(cordova.getActivity());
        }
    }

}
