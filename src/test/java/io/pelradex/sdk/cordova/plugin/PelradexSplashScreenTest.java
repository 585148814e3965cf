package io.pelradex.sdk.cordova.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.zalnelia.games.smileyworld.match.MainActivity;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.EventManager;
import io.pelradex.sdk.network.NetworkApi;
import io.pelradex.sdk.splashscreen.SplashscreenManager;
import io.pelradex.sdk.stub.BackendStub;
import io.pelradex.sdk.utils.features.FeaturesUtil;
import io.pelradex.sdk.web.WebViewActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Splash screens through PelradexSDKCordova, with the backend stand-in's campaigns and pages.
 */
@RunWith(RobolectricTestRunner.class)
public class PelradexSplashScreenTest {

    /**
     * Records each splash screen and purchase request event the plugin sends back (the start-up answers' events
     * arrive in no fixed order beside them).
     */
    static class Recorder extends CallbackContext {
        final List<String> messages = new CopyOnWriteArrayList<>();

        Recorder() {
            super("test", null);
        }

        @Override
        public void sendPluginResult(PluginResult pluginResult) {
            String message = pluginResult.getStrMessage();
            if (message.contains("\"name\":\"SplashScreen") || message.contains("\"name\":\"IAPRequestPurchase")) {
                messages.add(message);
            }
        }
    }

    private Activity activity;
    private CordovaPlugin plugin;
    private Recorder events;

    @BeforeClass
    public static void startBackend() throws Exception {
        NetworkApi.productionUrl = BackendStub.start();
    }

    @AfterClass
    public static void stopBackend() {
        BackendStub.stop();
    }

    /**
     * Starts the app on a fresh Application and initialises the SDK; the splashScreens feature is on
     * once the backend's initSDK answer has named it.
     */
    @Before
    public void startApp() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // After the start, which also runs answers still on their way to an earlier test's app.
        for (Class<?> singleton : new Class<?>[]{PelradexSDK.class, EventManager.class, SplashscreenManager.class}) {
            ReflectionHelpers.setStaticField(singleton, "mInstance", null);
        }
        CordovaWebView appView = ReflectionHelpers.getField(activity, "appView");
        plugin = appView.getPluginManager().getPlugin("PelradexSDKCordova");
        events = new Recorder();
        plugin.execute("initialise", new JSONArray("[{}]"), events);
        for (long end = System.currentTimeMillis() + 10000; !FeaturesUtil.isFeatureEnabled("splashScreens"); Thread.sleep(20)) {
            assertTrue("no splashScreens feature", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
        events.messages.clear();
    }

    private void execute(String action, String args) throws Exception {
        plugin.execute(action, new JSONArray(args), new Recorder());
    }

    /**
     * The names of the page events so far, waiting up to 10 s until the given one is among them.
     */
    private List<String> awaitEvent(String name) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            List<String> names = new ArrayList<>();
            for (String message : events.messages) {
                names.add(new JSONObject(message).getString("name"));
            }
            if (names.contains(name)) {
                return names;
            }
        }
        throw new AssertionError(name + " did not arrive; events: " + events.messages);
    }

    private String message(int index) throws Exception {
        return new JSONObject(events.messages.get(index)).getString("message");
    }

    /**
     * Opens the WebViewActivity the SDK started, as Android would.
     */
    private ActivityController<WebViewActivity> openStartedSplashScreen(String page) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra("webViewUrl").endsWith("/splash/" + page));
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup();
    }

    /**
     * The JavaScript object the page sees as window.PelradexSDK.
     */
    private static WebViewActivity.PelradexJavascriptInterface pageInterface(WebViewActivity splash) {
        WebView webView = ReflectionHelpers.getField(splash, "webView");
        return (WebViewActivity.PelradexJavascriptInterface) shadowOf(webView).getJavascriptInterface("PelradexSDK");
    }

    @Test
    public void requestedCampaignWaitsForShowThenOpensAndCloses() throws Exception {
        execute("requestSplashScreen", "[{\"type\":\"levelComplete\"}]");
        awaitEvent("SplashScreenAvailable");
        assertEquals("webView", new JSONObject(message(0)).getString("type"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        execute("showSplashScreen", "[{}]");
        ActivityController<WebViewActivity> splash = openStartedSplashScreen("offer.html");
        assertEquals(302, new JSONObject(pageInterface(splash.get()).getEventData()).getInt("campaignId"));
        assertEquals("splashscreen", pageInterface(splash.get()).getEventName());

        pageInterface(splash.get()).close();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.get().isFinishing());
        splash.pause().stop().destroy();
        assertEquals(List.of("SplashScreenAvailable", "SplashScreenOpen", "SplashScreenClosed"), awaitEvent("SplashScreenClosed"));
    }

    @Test
    public void nonDelayableCampaignOpensAtOnce() throws Exception {
        execute("requestSplashScreen", "[{}]");
        for (long end = System.currentTimeMillis() + 10000; shadowOf(activity).peekNextStartedActivity() == null; Thread.sleep(20)) {
            assertTrue("no splash screen started", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
        openStartedSplashScreen("welcome.html");
        assertEquals(List.of("SplashScreenOpen"), awaitEvent("SplashScreenOpen"));
    }

    @Test
    public void pageThatFailsToLoadGivesSplashScreenError() throws Exception {
        execute("requestSplashScreen", "[{\"type\":\"gameStart\"}]");
        awaitEvent("SplashScreenAvailable");
        execute("showSplashScreen", "[{}]");
        ActivityController<WebViewActivity> splash = openStartedSplashScreen("offer.html");
        WebView webView = ReflectionHelpers.getField(splash.get(), "webView");
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "net::ERR_CONNECTION_REFUSED", webView.getUrl());
        assertTrue(splash.get().isFinishing());
        assertEquals(List.of("SplashScreenAvailable", "SplashScreenOpen", "SplashScreenError"), awaitEvent("SplashScreenError"));
    }

    @Test
    public void showWithNothingStoredIsNotAvailable() throws Exception {
        execute("showSplashScreen", "[{}]");
        assertEquals(List.of("SplashScreenNotAvailable"), awaitEvent("SplashScreenNotAvailable"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void pageSendsDataBuysAndOpensTheShop() throws Exception {
        execute("requestSplashScreen", "[{\"type\":\"levelComplete\"}]");
        awaitEvent("SplashScreenAvailable");
        execute("showSplashScreen", "[{}]");
        ActivityController<WebViewActivity> splash = openStartedSplashScreen("offer.html");
        WebViewActivity.PelradexJavascriptInterface page = pageInterface(splash.get());

        page.sendData("{\"choice\":\"play\"}");
        page.buy("com.zalnelia.games.smileyworld.match.gempile", "campaign302");
        assertFalse(splash.get().isFinishing());
        page.openShop();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.get().isFinishing());

        assertEquals(List.of("SplashScreenAvailable", "SplashScreenOpen", "SplashScreenData", "IAPRequestPurchase", "SplashScreenOpenShop"),
                awaitEvent("SplashScreenOpenShop"));
        assertEquals("{\"choice\":\"play\"}", new JSONObject(message(2)).getString("payload"));
        JSONObject purchase = new JSONObject(message(3));
        assertEquals("com.zalnelia.games.smileyworld.match.gempile", purchase.getString("skuId"));
        assertEquals("campaign302", purchase.getString("campaignName"));
    }
}
