package com.zalnelia.games.smileyworld.match;

import android.content.Intent;
import android.os.Looper;

import com.squareup.picasso.PicassoProvider;
import com.zalnelia.sdk.ads.fullscreenad.ZalneliaAdsActivity;
import com.zalnelia.sdk.ads.providers.improvedigital.ImproveDigitalRequest;
import com.zalnelia.sdk.ads.stub.AdServerStub;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.webkit.WebView;
import android.widget.EditText;

import io.pelradex.sdk.network.NetworkApi;
import io.pelradex.sdk.stub.BackendStub;
import io.pelradex.sdk.support.SupportActivity;
import io.pelradex.sdk.web.WebViewActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLDecoder;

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
     * Lets the main looper deliver what arrives (the backend's answers) for the given time.
     */
    private static void idle(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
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

    /**
     * Opens the splash screen the SDK started, as Android would.
     */
    private static ActivityController<WebViewActivity> openSplashScreen(MainActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        System.out.println("started " + intent.getComponent().getShortClassName() + " on " + intent.getStringExtra("webViewUrl"));
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup();
    }

    /**
     * The page's window.PelradexSDK (the page's JavaScript does not run under Robolectric: the run calls it).
     */
    private static WebViewActivity.PelradexJavascriptInterface splashPage(ActivityController<WebViewActivity> splash) {
        WebView webView = ReflectionHelpers.getField(splash.get(), "webView");
        return (WebViewActivity.PelradexJavascriptInterface) shadowOf(webView).getJavascriptInterface("PelradexSDK");
    }

    /**
     * The latest dialog shown with this title or message (Cordova shows its own error dialog too: the game's page is
     * not here).
     */
    private static AlertDialog dialog(String text) {
        AlertDialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && (text.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))
                    || text.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage())))) {
                found = (AlertDialog) dialog;
            }
        }
        return found;
    }

    /**
     * Taps a dialog's button as the player would.
     */
    private static void tap(AlertDialog dialog, int button) {
        System.out.println("player taps '" + dialog.getButton(button).getText() + "'");
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() throws Exception {
        NetworkApi.productionUrl = BackendStub.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        CordovaWebView appView = ReflectionHelpers.getField(activity, "appView");
        System.out.println("MainActivity started; Cordova loaded " + appView.getUrl());
        for (PluginEntry entry : appView.getPluginManager().getPluginEntries()) {
            System.out.println("plugin " + entry.service + " -> " + entry.pluginClass);
        }

        CordovaPlugin pelradex = appView.getPluginManager().getPlugin("PelradexSDKCordova");
        pelradex.execute("initialise", new JSONArray("[{externalIds:[{provider:'facebook',id:'fb-1'}],withAgeGate:true,"
                + "ageGateOptions:{shouldBlock:true,requiredAge:13},withPrivacyPolicy:true}]"), printer("initialise"));
        // The age gate (the player is 14: it passes) and then the privacy policy (accepted).
        AlertDialog ageGate = dialog(activity.getString(R.string.pelradex_age_gate_title));
        ((EditText) shadowOf(ageGate).getView()).setText("14");
        tap(ageGate, AlertDialog.BUTTON_POSITIVE);
        tap(dialog(activity.getString(R.string.pelradex_privacy_policy_title)), AlertDialog.BUTTON_POSITIVE);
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

        // Config: the backend's (ConfigDataUpdated has come; the bundled one stands until then). Localization tables
        // by locale.
        pelradex.execute("getConfig", new JSONArray("[{}]"), printer("getConfig"));
        pelradex.execute("requestLocalization", new JSONArray("[{locale:'de_DE',fallbackToDefaultLocale:false}]"), printer("requestLocalization de_DE"));
        idle(1000);
        pelradex.execute("getLocalization", new JSONArray("[{key:'play',defaultValue:'Play'}]"), printer("getLocalization play"));
        pelradex.execute("getLocalizationArgs", new JSONArray("[{key:'level_score',defaultValue:'',args:['3','120']}]"), printer("getLocalizationArgs level_score"));
        pelradex.execute("getLocalizationMap", new JSONArray("[{key:'welcome_player',defaultValue:'',args:{name:'Ann'}}]"), printer("getLocalizationMap welcome_player"));
        pelradex.execute("getLocalization", new JSONArray("[{key:'retry',defaultValue:'Retry'}]"), printer("getLocalization retry (no such key)"));
        pelradex.execute("requestLocalization", new JSONArray("[{locale:'fr_FR',fallbackToDefaultLocale:false}]"), printer("requestLocalization fr_FR"));
        idle(1000);
        pelradex.execute("requestLocalization", new JSONArray("[{locale:'fr_FR',fallbackToDefaultLocale:true}]"), printer("requestLocalization fr_FR with fallback"));
        idle(1000);

        // Splash screens (events on the initialise callback): none stored yet; a delayable campaign waits for
        // showSplashScreen, its page buys and opens the shop; a non-delayable one opens at once, its page sends data.
        pelradex.execute("showSplashScreen", new JSONArray("[{}]"), printer("showSplashScreen (nothing stored)"));
        pelradex.execute("requestSplashScreen", new JSONArray("[{type:'levelComplete'}]"), printer("requestSplashScreen levelComplete"));
        idle(1000);
        pelradex.execute("showSplashScreen", new JSONArray("[{}]"), printer("showSplashScreen"));
        ActivityController<WebViewActivity> splash = openSplashScreen(activity);
        System.out.println("page: getEventData -> " + splashPage(splash).getEventData());
        splashPage(splash).buy("com.zalnelia.games.smileyworld.match.gempile", "campaign302");
        splashPage(splash).openShop();
        splash.pause().stop().destroy();
        pelradex.execute("requestSplashScreen", new JSONArray("[{}]"), printer("requestSplashScreen (no type)"));
        idle(1000);
        splash = openSplashScreen(activity);
        splashPage(splash).sendData("{\"choice\":\"play\"}");
        splashPage(splash).close();
        splash.pause().stop().destroy();
        idle(500);

        // The privacy policy settings (declined now), the app's settings page, the app rate popup (shown at the second
        // call; "later" waits two more calls; rating opens the store page) and the support page, started by its Intent.
        pelradex.execute("showPrivacyPolicySettings", new JSONArray("[{}]"), printer("showPrivacyPolicySettings"));
        tap(dialog(activity.getString(R.string.pelradex_privacy_policy_title)), AlertDialog.BUTTON_NEGATIVE);
        pelradex.execute("showAppSettings", new JSONArray("[{}]"), printer("showAppSettings"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        System.out.println("started " + started.getAction() + " " + started.getData());
        String rateMessage = "Enjoying Smiley World Match? Please rate it.";
        String rate = "[{rejectText:'No, thanks',laterText:'Later',message:'" + rateMessage + "',"
                + "feedbackUrl:'market://details?id=com.zalnelia.games.smileyworld.match',triggerCount:2,laterCount:2}]";
        AlertDialog shown = null;
        for (int call = 1; call <= 5; call++) {
            pelradex.execute("showAppRatePopup", new JSONArray(rate), printer("showAppRatePopup"));
            AlertDialog popup = dialog(rateMessage);
            System.out.println("showAppRatePopup call " + call + ": " + (popup != shown ? "popup shown" : "no popup"));
            if (popup != shown) {
                tap(popup, shown == null ? AlertDialog.BUTTON_NEUTRAL : AlertDialog.BUTTON_POSITIVE);
                shown = popup;
            }
        }
        started = shadowOf(activity).getNextStartedActivity();
        System.out.println("started " + started.getAction() + " " + started.getData());
        Intent support = new Intent(activity, SupportActivity.class)
                .putExtra("webViewUrl", "https://appsupport.example/hc/en-us").putExtra("tags", "[\"smileyworld\"]");
        SupportActivity supportPage = Robolectric.buildActivity(SupportActivity.class, support).setup().get();
        WebView supportView = ReflectionHelpers.getField(supportPage, "webView");
        System.out.println("SupportActivity loads " + URLDecoder.decode(shadowOf(supportView).getLastLoadedUrl(), "UTF-8"));

        // Events, GDPR settings, external ids, feature versions and a minute's heartbeat; then what the backend got.
        pelradex.execute("trackEvent", new JSONArray("[{eventName:'levelComplete',parameters:{level:3,stars:2}}]"), printer("trackEvent levelComplete"));
        try {
            pelradex.execute("trackEvent", new JSONArray("[{eventName:'levelFailed'}]"), printer("trackEvent without parameters"));
        } catch (JSONException e) {
            System.out.println("trackEvent without parameters -> " + e);
        }
        pelradex.execute("setGDPRSettings", new JSONArray("[{withPersonalisedAds:false,withPersonalisedContent:true}]"), printer("setGDPRSettings"));
        pelradex.execute("getGDPRSettings", new JSONArray("[{}]"), printer("getGDPRSettings"));
        pelradex.execute("addExternalId", new JSONArray("[{externalPartner:'adjust',id:'adj-7'}]"), printer("addExternalId adjust"));
        pelradex.execute("removeExternalId", new JSONArray("[{externalPartner:'facebook'}]"), printer("removeExternalId facebook"));
        pelradex.execute("trackEvent", new JSONArray("[{eventName:'levelStarted',parameters:{level:4}}]"), printer("trackEvent levelStarted"));
        // A purchase the game reports (the store never connects here: it goes without the store's price, a repeat as
        // iapPurchasedDuplicate; the backend answers IAPInvalid).
        String purchase = "[{eventName:'iapPurchased',parameters:{skuId:'com.zalnelia.games.smileyworld.match.coinpack',transactionId:'GPA.3301-0001',token:'run-token-1'}}]";
        pelradex.execute("trackEvent", new JSONArray(purchase), printer("trackEvent iapPurchased"));
        pelradex.execute("trackEvent", new JSONArray(purchase), printer("trackEvent iapPurchased (again)"));
        idle(1000);
        pelradex.execute("getFeatureVersionId", new JSONArray("[{featureName:'splashScreens'}]"), printer("getFeatureVersionId splashScreens"));
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        idle(1000);
        for (JSONObject event : BackendStub.getReceivedEvents()) {
            System.out.println("backend received " + event.getString("name") + " " + event.getJSONObject("data") + " externalIds " + event.get("externalIds"));
        }
    }
}
