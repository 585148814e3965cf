package com.zalnelia.games.smileyworld.match;

import static com.zalnelia.games.smileyworld.match.AppHost.idleUntil;
import static com.zalnelia.games.smileyworld.match.AppHost.latestDialog;
import static com.zalnelia.games.smileyworld.match.AppHost.openStarted;
import static com.zalnelia.games.smileyworld.match.AppHost.splashPage;
import static com.zalnelia.games.smileyworld.match.AppHost.tap;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.zalnelia.games.smileyworld.match.AppHost.Recorder;
import com.zalnelia.sdk.ads.fullscreenad.ZalneliaAdsActivity;
import com.zalnelia.sdk.ads.stub.AdServerStub;

import io.pelradex.sdk.stub.BackendStub;
import io.pelradex.sdk.support.SupportActivity;
import io.pelradex.sdk.web.WebViewActivity;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginEntry;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLDecoder;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

/**
 * The app's start (README): runs MainActivity on Robolectric as the Android host and plays the page's part.
 * It asserts nothing and is not a test; start it with {@code mvn -B test -Dtest=AppRun}.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    /**
     * Opens the splash screen the SDK started, as Android would.
     */
    private static ActivityController<WebViewActivity> openSplashScreen(MainActivity activity) {
        // Robolectric records an activity start without creating it, so the activity the SDK asked
        // for is created here from that recorded intent.
        ActivityController<WebViewActivity> splash = openStarted(activity, WebViewActivity.class);
        // webViewUrl is the extra the SDK put in the intent. It shows which page the splash screen
        // loads.
        System.out.println("started WebViewActivity on " + splash.get().getIntent().getStringExtra("webViewUrl"));
        return splash;
    }

    @Test
    public void run() throws Exception {
        AppHost.startBackend();
        MainActivity activity = AppHost.startApp().get();
        CordovaWebView appView = AppHost.appView(activity);
        // The printed URL and the plugin list show what config.xml wired up, as MainActivityTest
        // asserts.
        System.out.println("MainActivity started; Cordova loaded " + appView.getUrl());
        for (PluginEntry entry : appView.getPluginManager().getPluginEntries()) {
            System.out.println("plugin " + entry.service + " -> " + entry.pluginClass);
        }

        // Plugins are called straight through execute with the same JSON argument array the page's
        // bridge would pass.
        CordovaPlugin pelradex = appView.getPluginManager().getPlugin("PelradexSDKCordova");
        // org.json accepts unquoted keys and single-quoted strings, so these arguments need no
        // escaping.
        pelradex.execute("initialise", new JSONArray("[{externalIds:[{provider:'facebook',id:'fb-1'}],withAgeGate:true,"
                + "ageGateOptions:{shouldBlock:true,requiredAge:13},withPrivacyPolicy:true}]"), new Recorder("initialise"));
        // The age gate (the player is 14: it passes) and then the privacy policy (accepted).
        AlertDialog ageGate = latestDialog(activity.getString(R.string.pelradex_age_gate_title));
        ((EditText) shadowOf(ageGate).getView()).setText("14");
        // 14 against requiredAge 13 passes the gate. The age has to be typed before the positive
        // button is tapped.
        tap(ageGate, AlertDialog.BUTTON_POSITIVE);
        // The privacy policy dialog only comes after the age gate is answered, so it is looked up
        // afterwards. withPrivacyPolicy:true asked for it.
        tap(latestDialog(activity.getString(R.string.pelradex_privacy_policy_title)), AlertDialog.BUTTON_POSITIVE);
        // Asked for only once consent is given, so the printed ids are those of the initialised
        // SDK.
        pelradex.execute("getPelradexUserId", new JSONArray("[{}]"), new Recorder("getPelradexUserId"));
        pelradex.execute("getPelradexDeviceId", new JSONArray("[{}]"), new Recorder("getPelradexDeviceId"));

        // The ad server's stand-in (stubs/) answers the SDK's ad requests.
        AppHost.startAdServer();

        // Ad SDK: initialise (the SDK config comes from the bundled asset, as its remote host never answers here).
        CordovaPlugin ads = appView.getPluginManager().getPlugin("ZalneliaAdsCordova");
        // One Recorder takes every ads event. Its growing results count is what each wait below
        // compares against.
        Recorder adEvents = new Recorder("ZalneliaAdsCordova");
        ads.execute("initialise", new JSONArray("[{\"isCOPPACompliant\":false,\"isDebugModeEnabled\":true,"
                + "\"isTestModeEnabled\":true,\"withUserConsent\":true,\"gdprConsentString\":\"CPsample\"}]"), adEvents);
        // Requests wait until initialise has answered at least once, for at most 20000.
        idleUntil(() -> adEvents.results.size() > 0, 20000);
        // Banner: request one at the bottom, show it (its burl reaches the ad server), then hide it.
        String[][] bannerCalls = {{"requestBanner", "{\"adUnitId\":\"zalnelia-banner\",\"adSize\":\"BANNER\",\"position\":\"BOTTOM\"}"},
                {"showBanner", "{}"}, {"hideBanner", "{}"}};
        for (String[] call : bannerCalls) {
            // Taken before the call, so a result left over from an earlier call cannot end this
            // wait.
            int before = adEvents.results.size();
            ads.execute(call[0], new JSONArray("[" + call[1] + "]"), adEvents);
            idleUntil(() -> adEvents.results.size() > before, 20000);
        }
        System.out.println("ad server stand-in: burl calls " + AdServerStub.burlCalls());

        // Rewarded video: request one and show it. showRewardVideo starts the ad activity, which the run starts as the
        // system would; the IMA stand-in paces the VAST's 5 s on the main looper's clock, then the reward and the close
        // come back.
        int rewardedBefore = adEvents.results.size();
        ads.execute("requestRewardVideo", new JSONArray("[{\"videoAdUnitId\":\"zalnelia-rewarded\"}]"), adEvents);
        // Showing before the load result has come would find no ad to show.
        idleUntil(() -> adEvents.results.size() > rewardedBefore, 20000);
        ads.execute("showRewardVideo", new JSONArray("[{}]"), adEvents);
        // Lets showRewardVideo post its activity start. peek leaves the intent in place for
        // openStarted to take.
        ShadowLooper.idleMainLooper();
        // No started activity means no ad was shown, and the rest is skipped.
        if (shadowOf(activity).peekNextStartedActivity() != null) {
            openStarted(activity, ZalneliaAdsActivity.class);
            // 6 s is one more than the VAST's 5 s, so the reward and the close are both posted
            // within it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        }

        // Interstitial: request one and show it; the run starts the ad activity as the system would. The image ad is
        // displayed (its burl reaches the ad server), the run taps it (its click URL opens outside the app) and, after
        // the 5 s countdown, presses the close button.
        int interstitialBefore = adEvents.results.size();
        ads.execute("requestInterstitial", new JSONArray("[{\"adUnitId\":\"zalnelia-interstitial\"}]"), adEvents);
        idleUntil(() -> adEvents.results.size() > interstitialBefore, 20000);
        ads.execute("showInterstitial", new JSONArray("[{}]"), adEvents);
        ShadowLooper.idleMainLooper();
        if (shadowOf(activity).peekNextStartedActivity() != null) {
            ZalneliaAdsActivity ad = openStarted(activity, ZalneliaAdsActivity.class).get();
            // Two results past interstitialBefore: the load, then the display. The click is only
            // made on a displayed ad.
            idleUntil(() -> adEvents.results.size() > interstitialBefore + 1, 20000);
            ad.fullScreenAdPresenter.getAdView().performClick();
            // The 5 s countdown runs on the looper clock; the close button is pressed after it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            ad.findViewById(R.id.closeButton).performClick();
            // A fourth result past interstitialBefore means the tap and the close have both
            // answered.
            idleUntil(() -> adEvents.results.size() > interstitialBefore + 3, 20000);
            System.out.println("ad server stand-in: burl calls " + AdServerStub.burlCalls());
        }

        // Config: the backend's (ConfigDataUpdated has come; the bundled one stands until then). Localization tables
        // by locale.
        pelradex.execute("getConfig", new JSONArray("[{}]"), new Recorder("getConfig"));
        pelradex.execute("requestLocalization", new JSONArray("[{locale:'de_DE',fallbackToDefaultLocale:false}]"), new Recorder("requestLocalization de_DE"));
        // The condition never holds, so this only lets the whole 1000 pass for the de_DE table to
        // arrive before it is read.
        idleUntil(() -> false, 1000);
        pelradex.execute("getLocalization", new JSONArray("[{key:'play',defaultValue:'Play'}]"), new Recorder("getLocalization play"));
        // level_score takes positional args, welcome_player below takes named ones.
        pelradex.execute("getLocalizationArgs", new JSONArray("[{key:'level_score',defaultValue:'',args:['3','120']}]"), new Recorder("getLocalizationArgs level_score"));
        pelradex.execute("getLocalizationMap", new JSONArray("[{key:'welcome_player',defaultValue:'',args:{name:'Ann'}}]"), new Recorder("getLocalizationMap welcome_player"));
        // With no such key, the result printed is the defaultValue 'Retry'.
        pelradex.execute("getLocalization", new JSONArray("[{key:'retry',defaultValue:'Retry'}]"), new Recorder("getLocalization retry (no such key)"));
        pelradex.execute("requestLocalization", new JSONArray("[{locale:'fr_FR',fallbackToDefaultLocale:false}]"), new Recorder("requestLocalization fr_FR"));
        idleUntil(() -> false, 1000);
        // Same locale as above, now with fallbackToDefaultLocale, so the two results can be
        // compared.
        pelradex.execute("requestLocalization", new JSONArray("[{locale:'fr_FR',fallbackToDefaultLocale:true}]"), new Recorder("requestLocalization fr_FR with fallback"));
        idleUntil(() -> false, 1000);

        // Splash screens (events on the initialise callback): none stored yet; a delayable campaign waits for
        // showSplashScreen, its page buys and opens the shop; a non-delayable one opens at once, its page sends data.
        pelradex.execute("showSplashScreen", new JSONArray("[{}]"), new Recorder("showSplashScreen (nothing stored)"));
        // The delayable campaign is stored by this request and opened only by showSplashScreen
        // below.
        pelradex.execute("requestSplashScreen", new JSONArray("[{type:'levelComplete'}]"), new Recorder("requestSplashScreen levelComplete"));
        idleUntil(() -> false, 1000);
        pelradex.execute("showSplashScreen", new JSONArray("[{}]"), new Recorder("showSplashScreen"));
        ActivityController<WebViewActivity> splash = openSplashScreen(activity);
        System.out.println("page: getEventData -> " + splashPage(splash.get()).getEventData());
        // buy and openShop need the page's activity still alive, so it is destroyed only after
        // them.
        splashPage(splash.get()).buy("com.zalnelia.games.smileyworld.match.gempile", "campaign302");
        splashPage(splash.get()).openShop();
        splash.pause().stop().destroy();
        pelradex.execute("requestSplashScreen", new JSONArray("[{}]"), new Recorder("requestSplashScreen (no type)"));
        idleUntil(() -> false, 1000);
        // No showSplashScreen here: the campaign without a type opens at once.
        splash = openSplashScreen(activity);
        splashPage(splash.get()).sendData("{\"choice\":\"play\"}");
        splashPage(splash.get()).close();
        splash.pause().stop().destroy();
        // Lets the data sent from the page reach the initialise callback.
        idleUntil(() -> false, 500);

        // The privacy policy settings (declined now), the app's settings page, the app rate popup (shown at the second
        // call; "later" waits two more calls; rating opens the store page) and the support page, started by its Intent.
        pelradex.execute("showPrivacyPolicySettings", new JSONArray("[{}]"), new Recorder("showPrivacyPolicySettings"));
        // NEGATIVE declines, which turns around the consent given at startup.
        tap(latestDialog(activity.getString(R.string.pelradex_privacy_policy_title)), AlertDialog.BUTTON_NEGATIVE);
        pelradex.execute("showAppSettings", new JSONArray("[{}]"), new Recorder("showAppSettings"));
        // get, unlike peek, takes the intent away, so the one read after the rate popup is the
        // store's.
        Intent started = shadowOf(activity).getNextStartedActivity();
        System.out.println("started " + started.getAction() + " " + started.getData());
        String rateMessage = "Enjoying Smiley World Match? Please rate it.";
        String rate = "[{rejectText:'No, thanks',laterText:'Later',message:'" + rateMessage + "',"
                + "feedbackUrl:'market://details?id=com.zalnelia.games.smileyworld.match',triggerCount:2,laterCount:2}]";
        // Holds the last popup seen. A new dialog object is what marks a call as having shown one.
        AlertDialog shown = null;
        // Five calls cover triggerCount 2 plus laterCount 2 more after "Later". Calls that show
        // nothing print "no popup".
        for (int call = 1; call <= 5; call++) {
            pelradex.execute("showAppRatePopup", new JSONArray(rate), new Recorder("showAppRatePopup"));
            AlertDialog popup = latestDialog(rateMessage);
            System.out.println("showAppRatePopup call " + call + ": " + (popup != shown ? "popup shown" : "no popup"));
            if (popup != shown) {
                // The first popup shown gets "Later" (NEUTRAL), the next one gets the rating
                // (POSITIVE), which starts the store intent.
                tap(popup, shown == null ? AlertDialog.BUTTON_NEUTRAL : AlertDialog.BUTTON_POSITIVE);
                shown = popup;
            }
        }
        // The feedbackUrl intent started by the rating tap.
        started = shadowOf(activity).getNextStartedActivity();
        System.out.println("started " + started.getAction() + " " + started.getData());
        Intent support = new Intent(activity, SupportActivity.class)
                .putExtra("webViewUrl", "https://appsupport.example/hc/en-us").putExtra("tags", "[\"smileyworld\"]");
        // The support page is built from its Intent directly, as the SDK is not asked to start it
        // here.
        SupportActivity supportPage = Robolectric.buildActivity(SupportActivity.class, support).setup().get();
        // webView is a private field of SupportActivity and is read by reflection.
        WebView supportView = ReflectionHelpers.getField(supportPage, "webView");
        // The loaded URL carries its parameters encoded and is decoded only for printing.
        System.out.println("SupportActivity loads " + URLDecoder.decode(shadowOf(supportView).getLastLoadedUrl(), "UTF-8"));

        // Events, GDPR settings, external ids, feature versions and a minute's heartbeat; then what the backend got.
        pelradex.execute("trackEvent", new JSONArray("[{eventName:'levelComplete',parameters:{level:3,stars:2}}]"), new Recorder("trackEvent levelComplete"));
        // Without parameters, execute throws a JSONException. It is caught so the run goes on to
        // the next calls.
        try {
            pelradex.execute("trackEvent", new JSONArray("[{eventName:'levelFailed'}]"), new Recorder("trackEvent without parameters"));
        } catch (JSONException e) {
            System.out.println("trackEvent without parameters -> " + e);
        }
        pelradex.execute("setGDPRSettings", new JSONArray("[{withPersonalisedAds:false,withPersonalisedContent:true}]"), new Recorder("setGDPRSettings"));
        pelradex.execute("getGDPRSettings", new JSONArray("[{}]"), new Recorder("getGDPRSettings"));
        pelradex.execute("addExternalId", new JSONArray("[{externalPartner:'adjust',id:'adj-7'}]"), new Recorder("addExternalId adjust"));
        pelradex.execute("removeExternalId", new JSONArray("[{externalPartner:'facebook'}]"), new Recorder("removeExternalId facebook"));
        // Tracked after the id changes, so the externalIds printed for it below come after adding
        // adjust and removing facebook.
        pelradex.execute("trackEvent", new JSONArray("[{eventName:'levelStarted',parameters:{level:4}}]"), new Recorder("trackEvent levelStarted"));
        // A purchase the game reports (the store never connects here: it goes without the store's price, a repeat as
        // iapPurchasedDuplicate; the backend answers IAPInvalid).
        String purchase = "[{eventName:'iapPurchased',parameters:{skuId:'com.zalnelia.games.smileyworld.match.coinpack',transactionId:'GPA.3301-0001',token:'run-token-1'}}]";
        pelradex.execute("trackEvent", new JSONArray(purchase), new Recorder("trackEvent iapPurchased"));
        // Same transactionId and token as the first, which makes it the repeat.
        pelradex.execute("trackEvent", new JSONArray(purchase), new Recorder("trackEvent iapPurchased (again)"));
        idleUntil(() -> false, 1000);
        pelradex.execute("getFeatureVersionId", new JSONArray("[{featureName:'splashScreens'}]"), new Recorder("getFeatureVersionId splashScreens"));
        // A minute on the looper clock for the heartbeat. The 1000 after it lets its request get
        // to the backend.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        idleUntil(() -> false, 1000);
        // Printed last, once all the above has been sent.
        for (JSONObject event : BackendStub.getReceivedEvents()) {
            System.out.println("backend received " + event.getString("name") + " " + event.getJSONObject("data") + " externalIds " + event.get("externalIds"));
        }
        BackendStub.stop();
    }
}
