/*
 * Plays a rewarded video through the plugin from request to close and checks the events, the ad
 * activity's controls and the reward paid. Setup passes one shared Recorder as the initialise
 * callback, so every later ad event lands in the same ordered list. requestAndShow loads the ad,
 * shows it and opens the ad activity, and play moves the main looper's clock to advance playback.
 * One test points the static AdServerStub.dataDir at a temporary directory holding an edited VAST,
 * and the @After method sets it back to the default.
 */
package com.zalnelia.sdk.ads.cordova.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.zalnelia.games.smileyworld.match.AppHost;
import com.zalnelia.games.smileyworld.match.AppHost.Recorder;
import com.zalnelia.games.smileyworld.match.MainActivity;
import com.zalnelia.sdk.ads.config.models.RewardedVideoAdConfig;
import com.zalnelia.sdk.ads.fullscreenad.ZalneliaAdsActivity;
import com.zalnelia.sdk.ads.fullscreenad.videoad.FullScreenVideoAdPresenter;
import com.zalnelia.sdk.ads.internal.SDKDependencyProvider;
import com.zalnelia.sdk.ads.mediation.adapter.ZalneliaMediationRewardedVideoAd;
import com.zalnelia.sdk.ads.stub.AdServerStub;

import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/**
 * ZalneliaAdsCordova requestRewardVideo / showRewardVideo as the page calls them, against the ad server stand-in
 * (stubs/adserver/zalnelia-rewarded answers an inline VAST of 5 s) and the ImaAdsLoader stand-in, which paces the
 * IMA events by the VAST Duration on the main looper's clock.
 */
@RunWith(RobolectricTestRunner.class)
public class ZalneliaAdsRewardedVideoTest {

    private MainActivity activity;
    private CordovaPlugin plugin;
    private final Recorder events = new Recorder();

    @Before
    public void startAppAndInitialise() throws Exception {
        AppHost.startAdServer();
        activity = AppHost.startApp().get();
        plugin = AppHost.plugin(activity, "ZalneliaAdsCordova");
        plugin.execute("initialise", new JSONArray("[{}]"), events);
        // Waits until the named event is recorded, so requests are only made after the SDK is up.
        events.await("InitializationCompleted");
    }

    @After
    public void restoreAdServerData() {
        // dataDir is static, so without this reset a temporary directory would leak into later
        // tests.
        AdServerStub.dataDir = new File("stubs/adserver");
    }

    /**
     * Requests and shows the rewarded video, and starts the ad activity that showRewardVideo asked for.
     */
    private ZalneliaAdsActivity requestAndShow(String adUnitId) throws Exception {
        // The rewarded action reads its unit from videoAdUnitId.
        plugin.execute("requestRewardVideo", new JSONArray("[{\"videoAdUnitId\":\"" + adUnitId + "\"}]"), events);
        events.await("RewadedVideoOnAdLoaded");
        plugin.execute("showRewardVideo", new JSONArray("[{}]"), events);
        // The looper is run so that the activity start requested by showRewardVideo is queued
        // before openStarted looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<ZalneliaAdsActivity> controller = AppHost.openStarted(activity, ZalneliaAdsActivity.class);
        // These checks show the activity chose the video presenter and built its player, so the
        // time advanced by play drives a real playback.
        assertTrue(controller.get().fullScreenAdPresenter instanceof FullScreenVideoAdPresenter);
        assertNotNull(((FullScreenVideoAdPresenter) controller.get().fullScreenAdPresenter).player);
        return controller.get();
    }

    private void play(long millis) {
        // idleFor moves the main looper's clock forward by the given milliseconds and runs the
        // tasks that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void rewardedVideoPlaysToTheEndAndPaysTheUnitsConfiguredReward() throws Exception {
        ZalneliaAdsActivity ad = requestAndShow("zalnelia-rewarded");
        events.await("RewadedVideoOnAdDisplayed");
        // The stand-in's VAST has no skip offset: no close button, Back is allowed at once.
        assertTrue(ad.isBackPressEnabled);
        assertEquals(View.INVISIBLE, ad.countdownTextView.getVisibility());

        // 5000 ms equals the 5 s VAST duration, so playback completes; this yields the reward and
        // then the close event.
        play(5000);
        events.await("RewadedVideoOnAdClosed");
        // The expected amount is read from the unit's config rather than written out, so the event
        // is tied to the configured value of 10.
        int rewardedValue = ((RewardedVideoAdConfig) SDKDependencyProvider.getZalneliaSDKConfigProvider()
                .getZalneliaSDKConfig().getAdConfigByAdUnitId("zalnelia-rewarded")).getRewardedValue();
        assertEquals(10, rewardedValue);
        assertEquals(List.of("InitializationCompleted", "RewadedVideoOnAdLoaded", "RewadedVideoOnAdDisplayed",
                "RewadedVideoOnUserRewardEarned", "RewadedVideoOnAdClosed"), events.names());
        assertEquals(rewardedValue, events.events("RewadedVideoOnUserRewardEarned").get(0).getJSONObject("message").getInt("amount"));
        assertTrue(ad.isFinishing());
    }

    @Test
    public void skippableVideoShowsTheCloseButtonAfterTheCountdownAndClosingEarlyPaysNothing() throws Exception {
        // A copy of the unit's data is built in a temporary directory, because only the VAST is
        // changed.
        File dir = Files.createTempDirectory("adserver").toFile();
        File unit = new File(dir, "zalnelia-rewarded");
        assertTrue(unit.mkdir());
        String vast = new String(Files.readAllBytes(new File("stubs/adserver/zalnelia-rewarded/video.xml").toPath()),
                StandardCharsets.UTF_8);
        // Adds a 5 s skip offset and stretches the duration from 5 s to 30 s, so the skip point
        // comes well before the end.
        Files.write(new File(unit, "video.xml").toPath(), vast.replace("<Linear>", "<Linear skipoffset=\"00:00:05\">")
                .replace("00:00:05</Duration>", "00:00:30</Duration>").getBytes(StandardCharsets.UTF_8));
        AdServerStub.dataDir = dir;

        ZalneliaAdsActivity ad = requestAndShow("zalnelia-rewarded");
        events.await("RewadedVideoOnAdDisplayed");
        assertEquals(View.VISIBLE, ad.countdownTextView.getVisibility());
        assertEquals(Gravity.TOP | Gravity.START,
                ((FrameLayout.LayoutParams) ad.countdownContainerView.getLayoutParams()).gravity);
        // Back is ignored while the skip countdown runs.
        ad.onBackPressed();
        assertFalse(ad.isFinishing());

        // 5100 ms is just past the 5 s skip offset but far short of the 30 s end, so the close
        // button shows while the video has not completed.
        play(5100);
        assertEquals(View.VISIBLE, ad.imageCloseButton.getVisibility());
        ad.imageCloseButton.performClick();
        events.await("RewadedVideoOnAdClosed");
        assertTrue(ad.isFinishing());
        // Closing before completion produces no reward event.
        assertTrue(events.events("RewadedVideoOnUserRewardEarned").isEmpty());
    }

    @Test
    public void unknownUnitFailsToLoadAndShowWithoutRequestIsReported() throws Exception {
        // A show with no earlier request is answered with a failure message instead of opening an
        // activity.
        plugin.execute("showRewardVideo", new JSONArray("[{}]"), events);
        assertEquals("RewardedAd not found. Please request rewarded ad first.",
                events.await("RewadedVideoOnAdFailedToDisplay").getString("message"));

        plugin.execute("requestRewardVideo", new JSONArray("[{\"videoAdUnitId\":\"no-such-unit\"}]"), events);
        JSONObject error = events.await("RewadedVideoOnAdFailedToLoad").getJSONObject("message");
        assertEquals("NoAdData", error.getString("errorCodes"));
        // errorContext names the mediation adapter class that reported the load failure.
        assertEquals(ZalneliaMediationRewardedVideoAd.class.getName(), error.getString("errorContext"));
    }
}
