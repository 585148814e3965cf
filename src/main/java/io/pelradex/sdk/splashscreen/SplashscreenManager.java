/*
 * Turns a splash-screen JSON response into a PelradexSplashscreen and either opens it at once in
 * WebViewActivity or holds it until showSplashscreen is called. One shared instance keeps at most
 * one held ("delayed") splash screen. When another delayable one arrives, the higher priority
 * wins, ties go to the newcomer, and an overlay event records which campaign was dropped and which
 * kept. Showing and requesting happen only while the feature named by FEATURE_NAME is enabled, and
 * the SDK's splash-screen callbacks report availability.
 */
package io.pelradex.sdk.splashscreen;

import android.content.Context;
import android.content.Intent;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.internal.OverlayEvent;
import io.pelradex.sdk.models.splashscreen.PelradexSplashscreen;
import io.pelradex.sdk.utils.features.FeaturesUtil;
import io.pelradex.sdk.web.WebViewActivity;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class SplashscreenManager {

    /**
     * Volatile so that a thread skipping the lock in getInstance sees a fully built instance.
     */
    private static volatile SplashscreenManager mInstance;
    private final static Object lock = new Object();

    public static final String FEATURE_NAME = "splashScreens";

    private Context context;
    private PelradexSplashscreen delayedSplashscreen;

    private SplashscreenManager(Context context) {
        this.context = context;
    }

    /**
     * Double-checked locking: only the first call's context is kept; contexts passed later are
     * ignored.
     */
    public static SplashscreenManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (lock) {
                if (mInstance == null)
                    mInstance = new SplashscreenManager(context);
            }
        }
        return mInstance;
    }

    public PelradexSplashscreen getDelayedSplashscreen() {
        return delayedSplashscreen;
    }

    /**
     * Each key is copied only when present, and the whole JSON text is kept as data to pass on as
     * event data. A JSONException or NullPointerException anywhere in the method is caught and
     * printed, so nothing is shown or stored. Types other than "webView" do nothing.
     */
    public void processSplashscreenResponse(JSONObject jsonObject) {

        try {
            PelradexSplashscreen splashscreen = new PelradexSplashscreen();

            if (jsonObject.has("campaignId")) splashscreen.setCampaignId(jsonObject.getInt("campaignId"));
            if (jsonObject.has("url")) splashscreen.setUrl(jsonObject.getString("url"));
            if (jsonObject.has("type")) splashscreen.setType(jsonObject.getString("type"));
            if (jsonObject.has("isDelayable")) splashscreen.setDelayable(jsonObject.getBoolean("isDelayable"));
            if (jsonObject.has("priority")) splashscreen.setPriority(jsonObject.getInt("priority"));

            splashscreen.setData(jsonObject.toString());

            if (splashscreen.getType().equals("assetBundle")) {
                //Not yet implemented
            } else if (splashscreen.getType().equals("webView")) {

                if (splashscreen.isDelayable()) {
                    // Only the first delayable splash screen triggers splashScreenAvailable. Later
                    // ones compete with it silently, apart from the tracked event.
                    if (delayedSplashscreen == null) {

                        this.delayedSplashscreen = splashscreen;
                        PelradexSDK.getInstance(context).getSplashScreenCallbacks().splashScreenAvailable(delayedSplashscreen.getType());

                    } else {

                        OverlayEvent overlayEvent = new OverlayEvent(context);
                        overlayEvent.setDroppedSplashscreen();

                        // Example: stored priority 5 and new priority 5 means the new one replaces
                        // it, since the test is >=. New priority 4 means the new one is dropped
                        // and the stored one is kept.
                        if (splashscreen.getPriority() >= delayedSplashscreen.getPriority()) {

                            overlayEvent.addCustomData("droppedSplashscreenId", delayedSplashscreen.getCampaignId());
                            overlayEvent.addCustomData("newSplashscreenId", splashscreen.getCampaignId());

                            this.delayedSplashscreen = splashscreen;
                        } else {
                            overlayEvent.addCustomData("droppedSplashscreenId", splashscreen.getCampaignId());
                            overlayEvent.addCustomData("newSplashscreenId", delayedSplashscreen.getCampaignId());
                        }

                        PelradexSDK.getInstance(context).trackEvent(overlayEvent, null);
                    }
                } else {
                    // Non-delayable splash screens bypass the stored one and are shown
                    // immediately.
                    displaySplashscreenView(splashscreen.getUrl(), splashscreen.getData());
                }
            }
        }catch (NullPointerException|JSONException exception){
            exception.printStackTrace();
        }
    }

    private void displaySplashscreenView(String url, String data) {
        // When the feature is disabled, nothing is shown and no callback fires.
        if(FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) {
            try {

                // Set before starting the activity so the SDK treats a child activity as open.
                PelradexSDK.getInstance(context).isShowingChildActivity = true;

                Intent splashscreenIntent = new Intent(context, WebViewActivity.class);
                splashscreenIntent.putExtra("webViewUrl", url);
                splashscreenIntent.putExtra("eventName", "splashscreen");
                splashscreenIntent.putExtra("eventData", data);
                // Android requires NEW_TASK when startActivity is called from a context that is
                // not an Activity.
                splashscreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(splashscreenIntent);

            }catch (NullPointerException npe){
                npe.printStackTrace();
                PelradexSDK.getInstance(context).getSplashScreenCallbacks().splashScreenNotAvailable();
            }
        }
    }

    /**
     * A null reason sends the request event without a "type" entry.
     */
    public void requestSplashScreen(String reason){
        if(FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) {
            OverlayEvent overlayEvent = new OverlayEvent(context);
            overlayEvent.setRequestSplashscreen();

            if (reason != null)
                overlayEvent.addCustomData("type", reason);

            PelradexSDK.getInstance(context).trackEvent(overlayEvent, null);
        }
    }

    public void resetSplashscreen(){ delayedSplashscreen = null; }

    public void setDelayedSplashscreen(PelradexSplashscreen delayedSplashscreen) {
        this.delayedSplashscreen = delayedSplashscreen;
    }

    /**
     * When the feature is disabled, neither the stored splash screen nor the not-available
     * callback is triggered.
     */
    public void showSplashscreen(){
        if(FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) {
            // The stored splashscreen is shown once, then dropped so that the next one is announced.
            if (delayedSplashscreen != null) {
                displaySplashscreenView(delayedSplashscreen.getUrl(), delayedSplashscreen.getData());
                resetSplashscreen();
            } else
                PelradexSDK.getInstance(context).getSplashScreenCallbacks().splashScreenNotAvailable();
        }
    }


}
