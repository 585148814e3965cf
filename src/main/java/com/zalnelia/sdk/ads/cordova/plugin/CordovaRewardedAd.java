/*
 * Bridges one RewardedVideoAd to the plugin's callback in the same way as the interstitial bridge,
 * with an extra event for the earned reward. A new request destroys the previous ad before
 * creating its replacement, and loading and showing run on the activity's UI thread. The ad unit
 * id is read from the "videoAdUnitId" key, not the interstitial key.
 */
package com.zalnelia.sdk.ads.cordova.plugin;

import android.app.Activity;

import com.zalnelia.sdk.ads.core.rewarded.RewardItem;
import com.zalnelia.sdk.ads.core.rewarded.RewardedVideoAd;
import com.zalnelia.sdk.ads.core.rewarded.RewardedVideoAdListener;
import com.zalnelia.sdk.ads.utils.error.ZalneliaAdsError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

public class CordovaRewardedAd extends RewardedVideoAdListener {


    private RewardedVideoAd rewardedVideoAd;
    private Gson gson = new Gson();
    private CallbackContext callbackContext;

    /**
     * Package-private, created once by the plugin with the callback context it holds at that time.
     */
    CordovaRewardedAd(CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
    }

    /**
     * Keeps at most one rewarded ad alive by destroying the old one first, so an ad that is
     * loading or loaded is dropped by a new request.
     */
    public void requestAd(Activity activity, JSONObject dataObject) {
        try {
            if (rewardedVideoAd != null) {
                rewardedVideoAd.destroy();
            }

            // A missing "videoAdUnitId" throws JSONException here, which turns into a
            // failed-to-load event with the exception text.
            rewardedVideoAd = new RewardedVideoAd(dataObject.getString(ZalneliaAdsCordovaConstant.VIDEO_AD_UNIT_ID), this);
            activity.runOnUiThread(() -> rewardedVideoAd.load(activity));

        } catch (JsonSyntaxException | JSONException e) {

            CallbackContextHelper.getInstance().sendErrorEventWithPlainTextMessage(ZalneliaAdsCordovaConstant.REWADED_VIDEO_ON_AD_FAILED_TO_LOAD, e.getMessage(), callbackContext);
        }
    }

    /**
     * Unlike the interstitial, show needs the activity, and the call is skipped silently when no
     * ad exists.
     */
    public void showAd(Activity activity) {
        if (rewardedVideoAd != null) {
            activity.runOnUiThread(() -> rewardedVideoAd.show(activity));
        }
    }


    /**
     * Listener callbacks below run when the SDK reports them and only relay an event, leaving ad
     * state unchanged.
     */
    @Override
    public void onAdFailedToLoad(ZalneliaAdsError zalneliaAdsError) {
        CallbackContextHelper.getInstance().sendErrorEventWithJsonObject(ZalneliaAdsCordovaConstant.REWADED_VIDEO_ON_AD_FAILED_TO_LOAD, zalneliaAdsError, callbackContext);
    }

    @Override
    public void onAdLoaded() {
        CallbackContextHelper.getInstance().sendSuccessEvent(ZalneliaAdsCordovaConstant.REWADED_VIDEO_ON_AD_LOADED, "", callbackContext);
    }

    @Override
    public void onAdDisplayed() {
        CallbackContextHelper.getInstance().sendSuccessEvent(ZalneliaAdsCordovaConstant.REWADED_VIDEO_ON_AD_DISPLAYED, "", callbackContext);
    }

    @Override
    public void onAdFailedToDisplay(ZalneliaAdsError zalneliaAdsError) {
        CallbackContextHelper.getInstance().sendErrorEventWithJsonObject(ZalneliaAdsCordovaConstant.REWADED_VIDEO_ON_AD_FAILED_TO_DISPLAY, zalneliaAdsError, callbackContext);
    }

    @Override
    public void onAdClosed() {
        CallbackContextHelper.getInstance().sendSuccessEvent(ZalneliaAdsCordovaConstant.REWADED_VIDEO_ON_AD_CLOSED, "", callbackContext);
    }

    @Override
    public void onAdLeftApplication() {
        CallbackContextHelper.getInstance().sendSuccessEvent(ZalneliaAdsCordovaConstant.REWADED_VIDEO_ON_AD_LEAVING_APPLICATION, "", callbackContext);
    }

    @Override
    public void onUserRewardEarned(RewardItem rewardItem) {
        // The RewardItem is serialized by Gson as the event message, so its fields appear as JSON
        // on the JavaScript side.
        CallbackContextHelper.getInstance().sendSuccessEvent(ZalneliaAdsCordovaConstant.REWADED_VIDEO_ON_USER_REWARD_EARNED, rewardItem, callbackContext);
    }
}
