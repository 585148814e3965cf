package com.zalnelia.sdk.ads.cordova.plugin;

import static com.zalnelia.games.smileyworld.match.AppHost.await;
import static com.zalnelia.games.smileyworld.match.AppHost.execute;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.zalnelia.games.smileyworld.match.AppHost;
import com.zalnelia.games.smileyworld.match.AppHost.Recorder;
import com.zalnelia.games.smileyworld.match.MainActivity;
import com.zalnelia.sdk.ads.R;
import com.zalnelia.sdk.ads.fullscreenad.ZalneliaAdsActivity;
import com.zalnelia.sdk.ads.stub.AdServerStub;

import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * ZalneliaAdsCordova's interstitial (requestInterstitial / showInterstitial) as the page calls it, against the ad
 * server stand-in (ad units "zalnelia-interstitial": image, "zalnelia-interstitial-html": HTML). Every ad event
 * goes to the callback of "initialise".
 */
@RunWith(RobolectricTestRunner.class)
public class ZalneliaAdsInterstitialTest {

    private MainActivity activity;
    private CordovaPlugin plugin;
    /**
     * This recorder is the initialise callback, so every later event lands here. Index 0 is always
     * InitializationCompleted.
     */
    private final Recorder events = new Recorder();

    @Before
    public void startAppAndInitialise() throws Exception {
        AppHost.startAdServer();
        activity = AppHost.startApp().get();
        plugin = AppHost.plugin(activity, "ZalneliaAdsCordova");
        plugin.execute("initialise", new JSONArray("[{}]"), events);
        await(() -> events.results.size() == 1);
    }

    /**
     * Calls the action and runs the main looper until the event count reaches {@code count}.
     */
    private List<String> call(String action, String data, int count) throws Exception {
        // The action's own callback is ignored; progress is counted only on the initialise
        // callback.
        execute(plugin, action, data);
        await(() -> events.results.size() >= count);
        return events.names();
    }

    /**
     * Requests and shows the ad unit; returns the started ad activity.
     */
    private ZalneliaAdsActivity loadAndShow(String adUnitId) throws Exception {
        // Count 2 means the load result sits at index 1, right after InitializationCompleted.
        assertEquals("InterstitialOnAdLoaded",
                call("requestInterstitial", "[{\"adUnitId\":\"" + adUnitId + "\"}]", 2).get(1));
        // The count of 2 is already reached at this point, so this returns at once. The display
        // event is awaited by the caller.
        call("showInterstitial", "[]", 2);
        return AppHost.openStarted(activity, ZalneliaAdsActivity.class).get();
    }

    @Test
    public void interstitialShowsItsImageAndClosesAfterTheCountdown() throws Exception {
        ZalneliaAdsActivity ad = loadAndShow("zalnelia-interstitial");
        // Records the burl count before display, so the billing call is recognised as new.
        int burls = AdServerStub.burlCalls().size();

        await(() -> events.results.size() >= 3);
        assertEquals("InterstitialOnAdDisplayed", events.names().get(2));
        assertTrue(ad.adData.getAdm().endsWith("/zalnelia-interstitial/interstitial.png"));
        assertNotNull(((ImageView) ad.fullScreenAdPresenter.getAdView()).getDrawable());
        assertTrue(ad.findViewById(R.id.privacyPolicy).isShown());

        // A tap on the image opens the ad's click URL outside the app.
        ad.fullScreenAdPresenter.getAdView().performClick();
        // Runs the main looper so the click's activity start and event are delivered.
        ShadowLooper.idleMainLooper();
        Intent click = shadowOf(ad).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, click.getAction());
        assertTrue(click.getDataString().contains("/click?crid=zalnelia-interstitial-"));
        assertEquals("InterstitialOnAdLeavingApplication", events.names().get(3));

        // The close button comes when the 5 s countdown (started on display) ends.
        View close = ad.findViewById(R.id.closeButton);
        // After 4 s the countdown has not ended, so the button is still invisible; 1 s more
        // reaches the 5 s mark.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(View.INVISIBLE, close.getVisibility());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ad.isFinishing());
        assertEquals("InterstitialOnAdClosed", events.names().get(4));
        // Five events in all: no display or close event is repeated.
        assertEquals(5, events.results.size());

        // The display was billed: the ad's burl reached the ad server.
        await(() -> AdServerStub.burlCalls().size() > burls);
        // Reads at the old count, which is the index of the first burl call made after display.
        assertTrue(AdServerStub.burlCalls().get(burls).startsWith("/burl?crid=zalnelia-interstitial-"));
    }

    @Test
    public void htmlCreativeIsDisplayedAndItsLinkLeavesTheApp() throws Exception {
        ZalneliaAdsActivity ad = loadAndShow("zalnelia-interstitial-html");
        WebView webView = (WebView) ((ViewGroup) ad.fullScreenAdPresenter.getAdView()).getChildAt(0);
        String html = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        // The greedy leading .* makes the regex keep the last href in the HTML.
        String link = html.replaceAll("(?s).*href=\"([^\"]+)\".*", "$1");
        assertTrue(link.contains("/click?crid=zalnelia-interstitial-html-"));

        // The web engine's part: the page finished loading, then the user follows the link.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://ad.northwind-ads.example/adm");
        await(() -> events.results.size() >= 3);
        // True means the client handles the link itself, by starting the activity checked below.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link));
        await(() -> events.results.size() >= 4);

        assertEquals(List.of("InitializationCompleted", "InterstitialOnAdLoaded", "InterstitialOnAdDisplayed",
                "InterstitialOnAdLeavingApplication"), events.names());
        assertEquals(link, shadowOf(ad).getNextStartedActivity().getDataString());
    }

    @Test
    public void loadAndShowFailuresReachThePageAsErrorEvents() throws Exception {
        // No request yet: the plugin answers itself.
        assertEquals("!InterstitialOnAdFailedToDisplay", call("showInterstitial", "[]", 2).get(1));
        // The stand-in has no fill for an unknown unit (the config's default network is asked).
        assertEquals("!InterstitialOnAdFailedToLoad",
                call("requestInterstitial", "[{\"adUnitId\":\"no-such-unit\"}]", 3).get(2));
        // The error code arrives as its name, as a string.
        assertEquals("NoAdData", events.events().get(2).getJSONObject("message").getString("errorCodes"));
        // Shown after a failed load: the SDK's NotLoaded.
        assertEquals("!InterstitialOnAdFailedToDisplay", call("showInterstitial", "[]", 4).get(3));
        assertEquals("NotLoaded", events.events().get(3).getJSONObject("message").getString("errorCodes"));
        // No ad activity was started by any of these failures.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void adMobFirstUnitFallsThroughToTheZalneliaSource() throws Exception {
        // AdMob (its stand-in) has no fill; the unit's next source, the Zalnelia ad server, fills it.
        assertEquals(List.of("InitializationCompleted", "InterstitialOnAdLoaded"),
                call("requestInterstitial", "[{\"adUnitId\":\"zalnelia-interstitial-admob-first\"}]", 2));
    }
}
