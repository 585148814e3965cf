package com.zalnelia.sdk.ads.cordova.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.View;
import android.view.WindowInsets;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalnelia.games.smileyworld.match.AppHost;
import com.zalnelia.games.smileyworld.match.AppHost.Recorder;
import com.zalnelia.games.smileyworld.match.MainActivity;
import com.zalnelia.sdk.ads.core.banner.BannerAdController;
import com.zalnelia.sdk.ads.core.banner.BannerAdSize;
import com.zalnelia.sdk.ads.core.banner.BannerAdView;
import com.zalnelia.sdk.ads.core.banner.presenter.MraidBannerAdPresenter;
import com.zalnelia.sdk.ads.core.network.ZalneliaAdsHttpClient;
import com.zalnelia.sdk.ads.core.ui.AdView.HTMLAdView;
import com.zalnelia.sdk.ads.mediation.adapter.ZalneliaMediationBannerAd;
import com.zalnelia.sdk.ads.mraid.MraidController;
import com.zalnelia.sdk.ads.mraid.MraidViewImpl;
import com.zalnelia.sdk.ads.mraid.models.MRAIDState;
import com.zalnelia.sdk.ads.stub.AdServerStub;

import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The banner job through ZalneliaAdsCordova (requestBanner, showBanner, hideBanner) against the ad server's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ZalneliaAdsBannerTest.PageLoadingWebView.class)
public class ZalneliaAdsBannerTest {

    /**
     * Robolectric's WebView runs no page: this one plays the engine, finishing each page it is given and keeping the
     * scripts run in it.
     */
    @Implements(WebView.class)
    public static class PageLoadingWebView extends ShadowWebView {
        /**
         * Holds every script in call order, one entry per evaluateJavascript call; tests count and
         * search it.
         */
        final List<String> scripts = new ArrayList<>();

        @Implementation
        protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
            // Runs the success callbacks a real engine would send for the page, so the ad's
            // WebViewClient sees the page loaded without any rendering.
            performSuccessfulPageLoadClientCallbacks();
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        }

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
            // Recorded before delegating, so every script is kept whatever the base shadow does
            // with it.
            scripts.add(script);
            super.evaluateJavascript(script, resultCallback);
        }
    }

    private MainActivity activity;
    private CordovaPlugin plugin;
    /**
     * Gets every event sent on the initialise callback for the whole test, so counts passed to
     * await include earlier events of the same name.
     */
    private final Recorder events = new Recorder();

    @Before
    public void startAppAndInitialise() throws Exception {
        AppHost.startAdServer();
        activity = AppHost.startApp().get();
        plugin = AppHost.plugin(activity, "ZalneliaAdsCordova");
        plugin.execute("initialise", new JSONArray("[{}]"), events);
        // Tests start only after the first InitializationCompleted has been recorded.
        await("InitializationCompleted", 1);
    }

    /**
     * Runs the main looper until the n-th event of that name has come, and returns it; that many have come.
     */
    private JSONObject await(String name, int n) throws Exception {
        JSONObject event = events.await(name, n);
        // Fails if more than n events of that name have come; for example,
        // await("BannerOnDisplay", 2) fails when a third display has already been recorded.
        assertEquals(name, n, events.events(name).size());
        return event;
    }

    private BannerAdView requestBanner(String adUnitId, String position) throws Exception {
        // Counting the earlier receipts makes the wait target the one this request produces: with
        // one already received, it waits for the second.
        int received = events.events("BannerOnReceiveAd").size();
        plugin.execute("requestBanner", new JSONArray("[{\"adUnitId\":\"" + adUnitId + "\",\"adSize\":\"BANNER\","
                + "\"position\":\"" + position + "\"}]"), new Recorder());
        assertTrue(await("BannerOnReceiveAd", received + 1).getBoolean("ok"));
        // The plugin keeps its current banner in the private cordovaBannerAd field, so each call
        // returns the banner of the latest request.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(plugin, "cordovaBannerAd"), "bannerAdView");
    }

    private void call(String action) throws Exception {
        // An empty argument array, since the actions sent through this helper read no options.
        plugin.execute(action, new JSONArray(), new Recorder());
    }

    private static MraidViewImpl mraidView(BannerAdView banner) {
        // Each cast assumes the mediation served a Zalnelia MRAID creative; any other ad type
        // throws ClassCastException here.
        return (MraidViewImpl) ((MraidBannerAdPresenter) ((ZalneliaMediationBannerAd) banner.bannerAdController.mediationBannerAd).bannerAdsPresenter).mraidController.mraidView;
    }

    @Test
    public void requestBannerReceivesAnImageAdIntoTheContentAtTheChosenEdge() throws Exception {
        BannerAdView banner = requestBanner("zalnelia-banner", "TOP");

        FrameLayout content = activity.findViewById(android.R.id.content);
        // The received banner is already attached to the activity's content view but stays GONE
        // until showBanner.
        assertEquals(content, banner.getParent());
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        assertEquals(View.GONE, banner.getVisibility());
        ImageView image = (ImageView) ((ZalneliaMediationBannerAd) banner.bannerAdController.mediationBannerAd).getView();
        assertNotNull(image.getDrawable());
    }

    @Test
    public void showBannerDisplaysItAfterTheBurlAndRefreshesWhileShown() throws Exception {
        BannerAdView banner = requestBanner("zalnelia-banner", "BOTTOM");
        String burl = ((ZalneliaMediationBannerAd) banner.bannerAdController.mediationBannerAd).adData.getBurl();

        call("showBanner");
        assertTrue(await("BannerOnDisplay", 1).getBoolean("ok"));
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(AdServerStub.burlCalls().contains(burl.substring(burl.indexOf("/burl"))));

        // The refresh rate of the bundled config is 30 s: the next ad arrives and is shown in its place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // Counts of 2 because the first receipt and display are still in the recorder.
        await("BannerOnReceiveAd", 2);
        await("BannerOnDisplay", 2);
    }

    @Test
    public void hideBannerHidesItAndStopsTheRefresh() throws Exception {
        BannerAdView banner = requestBanner("zalnelia-banner", "BOTTOM");
        call("showBanner");
        await("BannerOnDisplay", 1);

        call("hideBanner");
        assertTrue(await("BannerOnHide", 1).getBoolean("ok"));
        assertEquals(View.GONE, banner.getVisibility());
        // Sixty seconds covers two 30 s refresh periods; after hiding, no further receipt may
        // come.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // Gives work off the main looper time to post back before the final idle, so a late
        // refresh would still be counted.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(1, events.events("BannerOnReceiveAd").size());
    }

    @Test
    public void htmlAndMraidCreativesAreShown() throws Exception {
        BannerAdView banner = requestBanner("zalnelia-banner-html", "BOTTOM");
        call("showBanner");
        await("BannerOnDisplay", 1);
        HTMLAdView html = (HTMLAdView) banner.bannerAdController.mediationBannerAd.getView();
        // The HTML creative reaches the WebView through loadDataWithBaseURL, so its text is
        // checked in the last loaded data.
        assertTrue(((ShadowWebView) Shadow.extract(html.adWebView)).getLastLoadDataWithBaseURL().data.contains("HTML banner"));

        banner = requestBanner("zalnelia-banner-mraid", "BOTTOM");
        call("showBanner");
        await("BannerOnDisplay", 2);
        MraidBannerAdPresenter presenter = (MraidBannerAdPresenter) ((ZalneliaMediationBannerAd) banner.bannerAdController.mediationBannerAd).bannerAdsPresenter;
        // Once laid out, the MRAID ad gets its sizes, state and ready event, once however often it is laid out.
        MraidViewImpl mraidView = (MraidViewImpl) presenter.mraidController.mraidView;
        // Lays the view out again after display; the ready event must still have fired only once.
        mraidView.requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(MRAIDState.DEFAULT, presenter.mraidController.getMraidState());
        PageLoadingWebView engine = Shadow.extract(mraidView.adWebView);
        // The loaded page references mraid.js in a script tag.
        assertTrue(engine.getLastLoadDataWithBaseURL().data.contains("mraid.js\"></script>"));
        // Exactly one ready event, however many layouts have happened.
        assertEquals(1, engine.scripts.stream().filter(s -> s.contains("mraid.fireEvent('ready')")).count());
        assertTrue(engine.scripts.stream().anyMatch(s -> s.startsWith("mraid.setMaxSize(")));
    }

    @Test
    public void tapOnABannerWhoseClickUrlNoAppOpensKeepsTheAppRunning() throws Exception {
        BannerAdView banner = requestBanner("zalnelia-banner", "BOTTOM");
        call("showBanner");
        // This device has no app for the click URL.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        banner.bannerAdController.mediationBannerAd.getView().performClick();
        // The tap still reports leaving the app with ok true, and the test reaching this line
        // shows the failed start did not propagate.
        assertTrue(events.events("BannerOnLeftApplication").get(0).getBoolean("ok"));
    }

    @Test
    public void topBannerKeepsClearOfATopAndLeftDisplayCutout() throws Exception {
        BannerAdView banner = requestBanner("zalnelia-banner", "TOP");
        // The device's display cutout as its window reports it: 30 px at the left, 80 px at the top.
        Object viewRoot = ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView(), "getViewRootImpl");
        // The cutout's safe insets are the Rect's left and top, 30 and 80, which the top banner
        // must take as its left and top margins.
        ReflectionHelpers.setField(viewRoot, "mLastWindowInsets", new WindowInsets.Builder()
                .setDisplayCutout(new DisplayCutout(new Rect(30, 80, 0, 0), null)).build());

        call("showBanner");
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner.getLayoutParams();
        assertEquals(80, params.topMargin);
        assertEquals(30, params.leftMargin);
    }

    @Test
    public void mraidAdOnATurkishDeviceGetsThePlacementAndOrientationNamesMraidDefines() throws Exception {
        Locale locale = Locale.getDefault();
        // Under tr_TR, locale-sensitive case mapping turns 'I' into a dotless i, so names built
        // that way would not match the lowercase strings MRAID defines.
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            MraidViewImpl mraidView = mraidView(requestBanner("zalnelia-banner-mraid", "BOTTOM"));
            PageLoadingWebView engine = Shadow.extract(mraidView.adWebView);
            assertTrue(engine.scripts.contains("mraid.setPlacementType('inline');"));
            MraidController.MRAIDHostJavaScriptInterface host = (MraidController.MRAIDHostJavaScriptInterface) engine.getJavascriptInterface("ws_ad");
            assertTrue(host.getCurrentAppOrientation().startsWith("{\"orientation\": \"portrait\""));
        } finally {
            // Restores the default in finally so later tests in the same JVM see the original
            // locale.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void htmlAndMraidAdsOutliveAFailedImageAndMraidTakesItsResizedContainerAlongWhenReplaced() throws Exception {
        // An image inside the ad answers 404; the ad's own page has loaded.
        WebResourceRequest image = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> false);
        WebResourceResponse notFound = new WebResourceResponse("image/png", null, 404, "Not Found", null, null);
        BannerAdView banner = requestBanner("zalnelia-banner-html", "BOTTOM");
        HTMLAdView html = (HTMLAdView) banner.bannerAdController.mediationBannerAd.getView();
        shadowOf(html.adWebView).getWebViewClient().onReceivedHttpError(html.adWebView, image, notFound);
        // The same view is still in place, so the subresource error neither replaced nor failed
        // the ad.
        assertSame(html, banner.bannerAdController.mediationBannerAd.getView());

        banner = requestBanner("zalnelia-banner-mraid", "BOTTOM");
        MraidViewImpl mraidView = mraidView(banner);
        shadowOf(mraidView.adWebView).getWebViewClient().onReceivedHttpError(mraidView.adWebView, image, notFound);
        ShadowLooper.idleMainLooper();
        assertSame(mraidView, banner.bannerAdController.mediationBannerAd.getView());
        // Neither failed image produced a failure event.
        assertTrue(events.events("BannerOnFailedToReceiveAd").isEmpty());

        // The ad resizes itself out of the banner; then the page requests the next banner.
        MraidController.MRAIDHostJavaScriptInterface host = (MraidController.MRAIDHostJavaScriptInterface) shadowOf(mraidView.adWebView).getJavascriptInterface("ws_ad");
        // A 300 by 200 resize at offset 0,0 makes the controller move the ad into its resizedView
        // attached to the content view.
        host.setResizeProperties("{\"width\":300,\"height\":200,\"offsetX\":0,\"offsetY\":0}");
        host.resize();
        ShadowLooper.idleMainLooper();
        RelativeLayout resized = mraidView.resizedView;
        assertEquals(activity.findViewById(android.R.id.content), resized.getParent());
        requestBanner("zalnelia-banner", "BOTTOM");
        // Replacing the banner also detaches the resized container from the content view.
        assertNull(resized.getParent());
    }

    @Test
    public void layoutBannerWithoutAdSizeIsSmartAndItsControllerIgnoresALoadAfterDestroy() throws Exception {
        // As an app's layout declares it, without the optional adSize.
        BannerAdView banner = new BannerAdView(activity, Robolectric.buildAttributeSet().build());
        assertEquals(BannerAdSize.SMART_BANNER, banner.bannerAdController.getAdSize());

        BannerAdController controller = banner.bannerAdController;
        controller.destroy();
        // A load after destroy must not throw; the test passes when this call returns.
        controller.loadAd();
    }

    @Test
    public void errorStatusWithoutABodyKeepsItsCode() throws Exception {
        // The stand-in answers 404 without a body for a creative it does not have.
        ZalneliaAdsHttpClient.Response response = new ZalneliaAdsHttpClient().makeRequestCall(AdServerStub.start() + "/creatives/none.png");
        // The 404 code is kept on the response even though there is no body.
        assertEquals(404, response.getResponseCode());
        assertFalse(response.isSuccessful());
    }

    @Test
    public void unknownAdUnitGetsNoFillAsFailedToReceiveAd() throws Exception {
        plugin.execute("requestBanner", new JSONArray("[{\"adUnitId\":\"no-such-unit\",\"adSize\":\"BANNER\","
                + "\"position\":\"TOP\"}]"), new Recorder());

        JSONObject failed = await("BannerOnFailedToReceiveAd", 1);
        assertFalse(failed.getBoolean("ok"));
        // The failure message is an object whose errorCodes field names the no-fill reason.
        assertEquals("NoAdData", failed.getJSONObject("message").getString("errorCodes"));
    }

    @Test
    public void showBannerBeforeRequestBannerGivesAnErrorEvent() throws Exception {
        call("showBanner");

        // Takes the last event of any name, since the error is not tied to a banner event name.
        JSONObject error = events.events().get(events.events().size() - 1);
        assertFalse(error.getBoolean("ok"));
        assertTrue(error.getString("message").startsWith("Banner ad not found. Please request banner ad first."));
    }

    @Test
    public void adMobFirstUnitFallsThroughAdMobNoFillToTheZalneliaNetwork() throws Exception {
        BannerAdView banner = requestBanner("zalnelia-banner-admob-first", "BOTTOM");

        BannerAdController controller = banner.bannerAdController;
        // Despite the unit listing another network first, the ad that loaded is a Zalnelia one.
        assertTrue(controller.mediationBannerAd instanceof ZalneliaMediationBannerAd);
        // Index 1 shows the selector moved past the first source, whose network id is checked
        // next, to the second.
        assertEquals(1, controller.getMediationAdapterSelector().currentAdapterIndex);
        assertEquals(2, controller.getMediationAdapterSelector().getAdSources().get(0).getNetworkId());
    }
}
