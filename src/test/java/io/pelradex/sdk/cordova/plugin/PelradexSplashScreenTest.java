/*
 * Drives splash screens through the PelradexSDKCordova plugin: requesting and showing campaigns,
 * opening the WebViewActivity the SDK starts, and the page's close, load error, data, buy and shop
 * calls. Setup waits until the splashScreens feature is on and clears the recorded results.
 * awaitEvent keeps only splash screen and purchase request names, so each test asserts the exact
 * sequence its own calls raised. Robolectric does not launch started activities, so
 * openStartedSplashScreen takes the started intent, brings the activity up and checks which page
 * it loads.
 */
package io.pelradex.sdk.cordova.plugin;

import static com.zalnelia.games.smileyworld.match.AppHost.await;
import static com.zalnelia.games.smileyworld.match.AppHost.splashPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.zalnelia.games.smileyworld.match.AppHost;
import com.zalnelia.games.smileyworld.match.AppHost.Recorder;

import io.pelradex.sdk.utils.features.FeaturesUtil;
import io.pelradex.sdk.web.WebViewActivity;

import org.apache.cordova.CordovaPlugin;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * Splash screens through PelradexSDKCordova, with the backend stand-in's campaigns and pages.
 */
@RunWith(RobolectricTestRunner.class)
public class PelradexSplashScreenTest {

    private Activity activity;
    private CordovaPlugin plugin;
    private Recorder events;

    /**
     * Starts the app on a fresh Application and initialises the SDK; the splashScreens feature is on
     * once the backend's initSDK answer has named it.
     */
    @Before
    public void startApp() throws Exception {
        AppHost.startBackend();
        activity = AppHost.startApp().get();
        plugin = AppHost.plugin(activity, "PelradexSDKCordova");
        events = AppHost.execute(plugin, "initialise", "[{}]");
        await(() -> FeaturesUtil.isFeatureEnabled("splashScreens"));
        // Clearing after the wait drops what setup raised; start-up events can still come later,
        // which is why awaitEvent filters names.
        events.results.clear();
    }

    private void execute(String action, String args) throws Exception {
        AppHost.execute(plugin, action, args);
    }

    /**
     * The names of the splash screen and purchase request events so far (the start-up answers' events arrive in no
     * fixed order beside them), once the given one is among them.
     */
    private List<String> awaitEvent(String name) throws Exception {
        events.await(name);
        List<String> names = events.names();
        names.removeIf(n -> !n.startsWith("SplashScreen") && !n.equals("IAPRequestPurchase"));
        return names;
    }

    private JSONObject message(String name) throws Exception {
        // Reads the message of the first event of that name; when a test has two of them, only the
        // first is read.
        return events.events(name).get(0).getJSONObject("message");
    }

    /**
     * Opens the WebViewActivity the SDK started, as Android would.
     */
    private ActivityController<WebViewActivity> openStartedSplashScreen(String page) {
        ActivityController<WebViewActivity> splash = AppHost.openStarted(activity, WebViewActivity.class);
        // The started intent carries the page URL as webViewUrl, and its suffix tells which page
        // the SDK chose, e.g. offer.html after a typed request and welcome.html after one without
        // a type.
        assertTrue(splash.get().getIntent().getStringExtra("webViewUrl").endsWith("/splash/" + page));
        return splash;
    }

    /**
     * Requests a delayable campaign for the type, shows it once available and opens its page (offer.html).
     */
    private ActivityController<WebViewActivity> showRequested(String type) throws Exception {
        execute("requestSplashScreen", "[{\"type\":\"" + type + "\"}]");
        // SplashScreenAvailable means the campaign is stored; only showSplashScreen then starts
        // the activity.
        awaitEvent("SplashScreenAvailable");
        execute("showSplashScreen", "[{}]");
        return openStartedSplashScreen("offer.html");
    }

    @Test
    public void requestedCampaignWaitsForShowThenOpensAndCloses() throws Exception {
        execute("requestSplashScreen", "[{\"type\":\"levelComplete\"}]");
        awaitEvent("SplashScreenAvailable");
        assertEquals("webView", message("SplashScreenAvailable").getString("type"));
        // A delayable campaign is only announced: no activity is started before showSplashScreen.
        assertNull(shadowOf(activity).getNextStartedActivity());

        execute("showSplashScreen", "[{}]");
        ActivityController<WebViewActivity> splash = openStartedSplashScreen("offer.html");
        // The page's event data names campaign 302, the backend's campaign for levelComplete.
        assertEquals(302, new JSONObject(splashPage(splash.get()).getEventData()).getInt("campaignId"));
        assertEquals("splashscreen", splashPage(splash.get()).getEventName());

        splashPage(splash.get()).close();
        // Idling runs what close posted to the main looper, and only after that is the activity
        // checked as finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.get().isFinishing());
        // SplashScreenClosed is awaited once the activity has gone through pause, stop and
        // destroy.
        splash.pause().stop().destroy();
        assertEquals(List.of("SplashScreenAvailable", "SplashScreenOpen", "SplashScreenClosed"), awaitEvent("SplashScreenClosed"));
    }

    @Test
    public void shownCampaignIsDroppedSoTheNextRequestIsAnnouncedAndShown() throws Exception {
        // Showing and closing the first campaign drops it from storage.
        ActivityController<WebViewActivity> first = showRequested("levelComplete");
        splashPage(first.get()).close();
        shadowOf(Looper.getMainLooper()).idle();
        first.pause().stop().destroy();
        awaitEvent("SplashScreenClosed");

        execute("requestSplashScreen", "[{\"type\":\"gameStart\"}]");
        // The count of 2 waits for the second Available, the one for the gameStart campaign.
        events.await("SplashScreenAvailable", 2);
        execute("showSplashScreen", "[{}]");
        assertEquals(304, new JSONObject(splashPage(openStartedSplashScreen("offer.html").get()).getEventData()).getInt("campaignId"));
        // Showing campaign 304 dropped it, so this second show finds nothing stored and gives
        // SplashScreenNotAvailable.
        execute("showSplashScreen", "[{}]");
        assertEquals(List.of("SplashScreenAvailable", "SplashScreenOpen", "SplashScreenClosed", "SplashScreenAvailable", "SplashScreenOpen",
                "SplashScreenNotAvailable"), awaitEvent("SplashScreenNotAvailable"));
    }

    @Test
    public void nonDelayableCampaignOpensAtOnce() throws Exception {
        execute("requestSplashScreen", "[{}]");
        // A request without a type gets a campaign that is not delayable. The SDK starts its
        // activity by itself and asynchronously, so the test waits for a started intent. Only
        // SplashScreenOpen follows, with no Available before it.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        openStartedSplashScreen("welcome.html");
        assertEquals(List.of("SplashScreenOpen"), awaitEvent("SplashScreenOpen"));
    }

    @Test
    public void pageThatFailsToLoadGivesSplashScreenError() throws Exception {
        ActivityController<WebViewActivity> splash = showRequested("gameStart");
        WebView webView = ReflectionHelpers.getField(splash.get(), "webView");
        // Calls the page's WebViewClient error callback as a failed load would. Unlike close, the
        // finish happens inside the call, with no looper idle.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "net::ERR_CONNECTION_REFUSED", webView.getUrl());
        assertTrue(splash.get().isFinishing());
        assertEquals(List.of("SplashScreenAvailable", "SplashScreenOpen", "SplashScreenError"), awaitEvent("SplashScreenError"));
    }

    @Test
    public void showWithNothingStoredIsNotAvailable() throws Exception {
        execute("showSplashScreen", "[{}]");
        assertEquals(List.of("SplashScreenNotAvailable"), awaitEvent("SplashScreenNotAvailable"));
        // With nothing stored, no activity is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void pageSendsDataBuysAndOpensTheShop() throws Exception {
        ActivityController<WebViewActivity> splash = showRequested("levelComplete");
        WebViewActivity.PelradexJavascriptInterface page = splashPage(splash.get());

        page.sendData("{\"choice\":\"play\"}");
        page.buy("com.zalnelia.games.smileyworld.match.gempile", "campaign302");
        // sendData and buy leave the page open, while openShop finishes it once the main looper
        // runs.
        assertFalse(splash.get().isFinishing());
        page.openShop();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.get().isFinishing());

        // IAPRequestPurchase from buy falls between SplashScreenData and SplashScreenOpenShop, and
        // it carries the skuId and campaign name passed to buy.
        assertEquals(List.of("SplashScreenAvailable", "SplashScreenOpen", "SplashScreenData", "IAPRequestPurchase", "SplashScreenOpenShop"),
                awaitEvent("SplashScreenOpenShop"));
        assertEquals("{\"choice\":\"play\"}", message("SplashScreenData").getString("payload"));
        JSONObject purchase = message("IAPRequestPurchase");
        assertEquals("com.zalnelia.games.smileyworld.match.gempile", purchase.getString("skuId"));
        assertEquals("campaign302", purchase.getString("campaignName"));
    }
}
