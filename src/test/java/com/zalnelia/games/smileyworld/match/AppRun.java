package com.zalnelia.games.smileyworld.match;

import android.content.Intent;
import android.os.Looper;

import com.squareup.picasso.PicassoProvider;
import com.zalnelia.sdk.ads.fullscreenad.ZalneliaAdsActivity;
import com.zalnelia.sdk.ads.providers.improvedigital.ImproveDigitalRequest;
import com.zalnelia.sdk.ads.stub.AdServerStub;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The app's start (README): runs MainActivity on Robolectric as the Android host and plays the page's part.
 * It asserts nothing and is not a test; start it with {@code mvn -B test -Dtest=AppRun}.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    /**
     * Prints each result a plugin sends back for the action.
     */
    private static CallbackContext printer(final String action) {
        return new CallbackContext(action, null) {
            @Override
            public void sendPluginResult(PluginResult result) {
                System.out.println(action + " -> " + result.getMessage());
            }
        };
    }

    /**
     * The page's callback for one plugin call: prints every result that comes back.
     */
    static class PrintingCallback extends CallbackContext {
        volatile int count;

        PrintingCallback(String service) {
            super(service, null);
        }

        @Override
        public void sendPluginResult(PluginResult result) {
            count++;
            System.out.println(getCallbackId() + " <- " + PluginResult.StatusMessages[result.getStatus()] + " "
                    + result.getStrMessage());
        }
    }

    /**
     * Runs the main looper (paused under Robolectric) until done or the timeout, moving its clock on with the real
     * time (delayed messages, e.g. Picasso's, wait on that clock).
     */
    static void idleUntil(BooleanSupplier done, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    @Test
    public void run() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        CordovaWebView appView = ReflectionHelpers.getField(activity, "appView");
        System.out.println("MainActivity started; Cordova loaded " + appView.getUrl());
        for (PluginEntry entry : appView.getPluginManager().getPluginEntries()) {
            System.out.println("plugin " + entry.service + " -> " + entry.pluginClass);
        }

        CordovaPlugin pelradex = appView.getPluginManager().getPlugin("PelradexSDKCordova");
        pelradex.execute("initialise", new JSONArray("[{}]"), printer("initialise"));
        pelradex.execute("getPelradexUserId", new JSONArray("[{}]"), printer("getPelradexUserId"));
        pelradex.execute("getPelradexDeviceId", new JSONArray("[{}]"), printer("getPelradexDeviceId"));

        // The ad server's stand-in (stubs/) answers the SDK's ad requests; the system would create the manifest's
        // providers (Picasso's, for image ads) at app start, Robolectric leaves that to the run.
        ImproveDigitalRequest.adServerUrl = AdServerStub.start() + "/ad";
        Robolectric.setupContentProvider(PicassoProvider.class);

        // Ad SDK: initialise (the SDK config comes from the bundled asset, as its remote host never answers here).
        CordovaPlugin ads = appView.getPluginManager().getPlugin("ZalneliaAdsCordova");
        PrintingCallback adEvents = new PrintingCallback("ZalneliaAdsCordova");
        ads.execute("initialise", new JSONArray("[{\"isCOPPACompliant\":false,\"isDebugModeEnabled\":true,"
                + "\"isTestModeEnabled\":true,\"withUserConsent\":true,\"gdprConsentString\":\"CPsample\"}]"), adEvents);
        idleUntil(() -> adEvents.count > 0, 20000);
        // Banner: request one at the bottom, show it (its burl reaches the ad server), then hide it.
        String[][] bannerCalls = {{"requestBanner", "{\"adUnitId\":\"zalnelia-banner\",\"adSize\":\"BANNER\",\"position\":\"BOTTOM\"}"},
                {"showBanner", "{}"}, {"hideBanner", "{}"}};
        for (String[] call : bannerCalls) {
            int before = adEvents.count;
            ads.execute(call[0], new JSONArray("[" + call[1] + "]"), adEvents);
            idleUntil(() -> adEvents.count > before, 20000);
        }
        System.out.println("ad server stand-in: burl calls " + AdServerStub.burlCalls());

        // Rewarded video: request one and show it. showRewardVideo starts the ad activity, which the run starts as the
        // system would; the IMA stand-in paces the VAST's 5 s on the main looper's clock, then the reward and the close
        // come back.
        int rewardedBefore = adEvents.count;
        ads.execute("requestRewardVideo", new JSONArray("[{\"videoAdUnitId\":\"zalnelia-rewarded\"}]"), adEvents);
        idleUntil(() -> adEvents.count > rewardedBefore, 20000);
        ads.execute("showRewardVideo", new JSONArray("[{}]"), adEvents);
        ShadowLooper.idleMainLooper();
        Intent adActivity = Shadows.shadowOf(activity).getNextStartedActivity();
        if (adActivity != null) {
            Robolectric.buildActivity(ZalneliaAdsActivity.class, adActivity).setup();
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        }

        // Interstitial: request one and show it; the run starts the ad activity as the system would. The image ad is
        // displayed (its burl reaches the ad server), the run taps it (its click URL opens outside the app) and, after
        // the 5 s countdown, presses the close button.
        int interstitialBefore = adEvents.count;
        ads.execute("requestInterstitial", new JSONArray("[{\"adUnitId\":\"zalnelia-interstitial\"}]"), adEvents);
        idleUntil(() -> adEvents.count > interstitialBefore, 20000);
        ads.execute("showInterstitial", new JSONArray("[{}]"), adEvents);
        ShadowLooper.idleMainLooper();
        Intent interstitial = Shadows.shadowOf(activity).getNextStartedActivity();
        if (interstitial != null) {
            ZalneliaAdsActivity ad = Robolectric.buildActivity(ZalneliaAdsActivity.class, interstitial).setup().get();
            idleUntil(() -> adEvents.count > interstitialBefore + 1, 20000);
            ad.fullScreenAdPresenter.getAdView().performClick();
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            ad.findViewById(R.id.closeButton).performClick();
            idleUntil(() -> adEvents.count > interstitialBefore + 3, 20000);
            System.out.println("ad server stand-in: burl calls " + AdServerStub.burlCalls());
        }
    }
}
