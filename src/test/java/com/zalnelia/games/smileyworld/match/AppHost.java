package com.zalnelia.games.smileyworld.match;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.util.JobCat;
import com.squareup.picasso.PicassoProvider;
import com.zalnelia.sdk.ads.internal.InternalZalneliaAds;
import com.zalnelia.sdk.ads.providers.improvedigital.ImproveDigitalRequest;
import com.zalnelia.sdk.ads.stub.AdServerStub;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.PelradexSDKBase;
import io.pelradex.sdk.config.internal.PelradexConfigManager;
import io.pelradex.sdk.dailybonus.DailyBonusManager;
import io.pelradex.sdk.events.EventManager;
import io.pelradex.sdk.events.response.ResponseEvent;
import io.pelradex.sdk.gamedata.PelradexGameDataManager;
import io.pelradex.sdk.localization.LocalizationManager;
import io.pelradex.sdk.network.NetworkApi;
import io.pelradex.sdk.social.SocialManager;
import io.pelradex.sdk.splashscreen.SplashscreenManager;
import io.pelradex.sdk.stub.BackendStub;
import io.pelradex.sdk.userdata.UserDataManager;
import io.pelradex.sdk.utils.IAP.IAPUtil;
import io.pelradex.sdk.utils.performance.PerformanceUtil;
import io.pelradex.sdk.web.WebViewActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * What the tests and the run share: the app on Robolectric as the Android host, the page's part (plugin calls with
 * a callback that records each result), the main looper run until something arrives, the SDKs' singletons made
 * again for each test's fresh Application, and the servers' stand-ins.
 */
public final class AppHost {

    /**
     * Only static members; no instances.
     */
    private AppHost() {
    }

    /**
     * The page's callback for plugin calls: records each result, and prints it when given a label.
     */
    public static class Recorder extends CallbackContext {
        /**
         * CopyOnWriteArrayList, so a test can read the results without a
         * ConcurrentModificationException while another thread adds one.
         */
        public final List<PluginResult> results = new CopyOnWriteArrayList<>();
        private final String label;

        public Recorder() {
            this(null);
        }

        public Recorder(String label) {
            // The callback id is "test" when there is no label. sendPluginResult is overridden
            // without calling super, so results go only into this list.
            super(label != null ? label : "test", null);
            this.label = label;
        }

        @Override
        public void sendPluginResult(PluginResult result) {
            results.add(result);
            if (label != null) {
                // StatusMessages is indexed by the status number the result holds.
                System.out.println(label + " -> " + PluginResult.StatusMessages[result.getStatus()] + " " + text(result));
            }
        }

        private static String text(PluginResult result) {
            // For a message that is not a string, this gives its JSON text, e.g. a number or an
            // object.
            return result.getMessageType() == PluginResult.MESSAGE_TYPE_STRING ? result.getStrMessage() : result.getMessage();
        }

        /**
         * Each result's message: the string sent, or the JSON text.
         */
        public List<String> messages() {
            List<String> messages = new ArrayList<>();
            for (PluginResult result : results) {
                messages.add(text(result));
            }
            return messages;
        }

        /**
         * The events sent ({name, message}) with these names (all when none is given), oldest first; "ok" is false
         * for those sent as errors, and a message sent as a JSON object's text is that object.
         */
        public List<JSONObject> events(String... names) throws JSONException {
            List<JSONObject> events = new ArrayList<>();
            for (PluginResult result : results) {
                String text = text(result);
                // Only results whose text is a JSON object can be events; plain strings are
                // skipped.
                if (text == null || !text.startsWith("{")) {
                    continue;
                }
                JSONObject event = new JSONObject(text);
                Object message = event.opt("message");
                // Example: {"name":"x","message":"{\"a\":1}"} becomes
                // {"name":"x","message":{"a":1}}. A string that does not start with "{" stays a
                // string.
                if (message instanceof String && ((String) message).startsWith("{")) {
                    event.put("message", new JSONObject((String) message));
                }
                // Results without "name" are skipped even when no names are given.
                if (event.has("name") && (names.length == 0 || Arrays.asList(names).contains(event.getString("name")))) {
                    // put returns the same object, so it is added with "ok". "ok" is true only for
                    // status OK; every other status gives false.
                    events.add(event.put("ok", result.getStatus() == PluginResult.Status.OK.ordinal()));
                }
            }
            return events;
        }

        /**
         * The names of the events sent, oldest first, with "!" before those sent as errors.
         */
        public List<String> names() throws JSONException {
            List<String> names = new ArrayList<>();
            for (JSONObject event : events()) {
                // Example: ["init", "!purchase"] when the second event came as an error.
                names.add((event.getBoolean("ok") ? "" : "!") + event.getString("name"));
            }
            return names;
        }

        /**
         * Runs the main looper until the n-th event of this name has come, and returns it.
         */
        public JSONObject await(String name, int n) throws Exception {
            // n counts from 1: await("x", 2) waits for the second "x". Fails after 20 s with every
            // message received.
            if (!idleUntil(() -> events(name).size() >= n, 20000)) {
                throw new AssertionError(n + " x " + name + " did not arrive; results: " + messages());
            }
            // Oldest first, so the n-th event stays the same even when more have come since.
            return events(name).get(n - 1);
        }

        public JSONObject await(String name) throws Exception {
            return await(name, 1);
        }
    }

    /**
     * Starts MainActivity as Android would (Cordova reads config.xml and creates the plugins) on the test's fresh
     * Application, with the SDKs' singletons (and android-job's) dropped, to be made again with it. They are dropped
     * after the start, which runs what the previous test's late network answers posted to the main looper: that makes
     * them again with the previous test's activity.
     */
    public static ActivityController<MainActivity> startApp() {
        // setup takes the activity through create, start and resume until it is visible.
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        InternalZalneliaAds.mInstance = null;
        for (Class<?> singleton : new Class<?>[]{PelradexSDK.class, EventManager.class, PelradexConfigManager.class,
                PelradexGameDataManager.class, UserDataManager.class, DailyBonusManager.class, SocialManager.class,
                PerformanceUtil.class, LocalizationManager.class, SplashscreenManager.class}) {
            // Each of these classes must have a static field named "mInstance", or
            // ReflectionHelpers throws.
            ReflectionHelpers.setStaticField(singleton, "mInstance", null);
        }
        ReflectionHelpers.setStaticField(PelradexSDKBase.class, "sdkComponentsInitialised", false);
        ReflectionHelpers.setStaticField(JobManager.class, "instance", null);
        // A new map, so one test's validated subscriptions do not carry over into the next.
        ReflectionHelpers.setStaticField(IAPUtil.class, "validatedSubscriptions", new HashMap<String, Boolean>());
        // A device's package manager gives the manifest's icon; Robolectric's gives only one set on it.
        Context context = RuntimeEnvironment.getApplication();
        // 0 means the manifest sets no icon, and looking up resource 0 would throw.
        if (context.getApplicationInfo().icon != 0) {
            shadowOf(context.getPackageManager()).setApplicationIcon(context.getPackageName(), context.getDrawable(context.getApplicationInfo().icon));
        }
        return app;
    }

    public static CordovaWebView appView(Activity activity) {
        // Read by reflection, so the name has to match Cordova's activity field.
        return ReflectionHelpers.getField(activity, "appView");
    }

    /**
     * The plugin Cordova created for the service.
     */
    public static CordovaPlugin plugin(Activity activity, String service) {
        return appView(activity).getPluginManager().getPlugin(service);
    }

    /**
     * Calls the action as the page does and returns the callback with what came back.
     */
    public static Recorder execute(CordovaPlugin plugin, String action, String args) throws JSONException {
        Recorder callbackContext = new Recorder();
        // args must be the text of a JSON array, e.g. "[\"a\", 1]", or this throws. Results sent
        // later still land in the returned Recorder.
        plugin.execute(action, new JSONArray(args), callbackContext);
        return callbackContext;
    }

    /**
     * Runs the main looper (paused under Robolectric), its clock moving on with the real time (delayed messages, e.g.
     * Picasso's, wait on that clock), until done or the timeout; says whether done.
     */
    public static boolean idleUntil(Callable<Boolean> done, long timeoutMillis) throws Exception {
        // Each pass runs 20 ms of the looper's clock and then sleeps 20 ms of real time. done is
        // checked at least once, even with a timeout of 0.
        for (long end = System.currentTimeMillis() + timeoutMillis; ; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (done.call()) {
                return true;
            }
            // Checked after done, so a condition met on the last pass still counts as done.
            if (System.currentTimeMillis() > end) {
                return false;
            }
        }
    }

    /**
     * Runs the main looper until done; fails after 20 s.
     */
    public static void await(Callable<Boolean> done) throws Exception {
        if (!idleUntil(done, 20000)) {
            throw new AssertionError("timed out; the backend received: " + BackendStub.getReceivedEvents());
        }
    }

    /**
     * Starts the Pelradex backend's stand-in (once: it serves the later tests too), forgets what it received and
     * points the SDK's production address at it.
     */
    public static void startBackend() throws IOException {
        // productionUrl is static, so the later tests in this process send to the same address
        // too.
        NetworkApi.productionUrl = BackendStub.start();
    }

    /**
     * Starts the ad server's stand-in (once) for the ad SDK's requests; the system would create the manifest's
     * providers (Picasso's, for image ads) at app start, Robolectric leaves that to the caller.
     */
    public static void startAdServer() throws IOException {
        // Ad requests go to the returned address with "/ad" appended.
        ImproveDigitalRequest.adServerUrl = AdServerStub.start() + "/ad";
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /**
     * The events with these names the backend's stand-in received, oldest first.
     */
    public static List<JSONObject> received(String... names) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject event : BackendStub.getReceivedEvents()) {
            // getString throws when a received event has no "name".
            if (Arrays.asList(names).contains(event.getString("name"))) {
                found.add(event);
            }
        }
        return found;
    }

    /**
     * The same, once there are count of them.
     */
    public static List<JSONObject> awaitReceived(int count, String... names) throws Exception {
        await(() -> received(names).size() >= count);
        return received(names);
    }

    /**
     * The latest event of this name the backend's stand-in received, once one has come.
     */
    public static JSONObject awaitLatest(String name) throws Exception {
        List<JSONObject> events = awaitReceived(1, name);
        // The newest of them; earlier events with the same name are ignored.
        return events.get(events.size() - 1);
    }

    /**
     * An answer as the backend sends it, through the SDK's own response path.
     */
    public static void processAnswer(String envelope) {
        // The envelope is parsed into a ResponseEvent and also passed on as raw text.
        PelradexSDK.getInstance(RuntimeEnvironment.getApplication()).processResponseEvent(ResponseEvent.Build(envelope), envelope);
    }

    /**
     * Sets the network the SDK and android-job see, from the activity and from the application.
     */
    public static void setOnline(Context activity, boolean online) {
        // Detailed state and state are set to agree, so both kinds of check see the same network:
        // Wi-Fi, available.
        NetworkInfo networkInfo = ShadowNetworkInfo.newInstance(online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        // Set through both contexts, since code may look up the service from either one.
        for (Context context : new Context[]{activity, RuntimeEnvironment.getApplication()}) {
            shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(networkInfo);
        }
    }

    /**
     * Runs the pending android-job request as the job service does.
     */
    public static Job.Result runJob(int jobId) {
        JobProxy.Common common = new JobProxy.Common(RuntimeEnvironment.getApplication(), new JobCat("AppHost"), jobId);
        // Runs the job on the calling thread instead of in a service.
        return common.executeJobRequest(common.getPendingRequest(true, true), null);
    }

    /**
     * Starts the activity that the given one asked for (of that class), as Android would.
     */
    public static <T extends Activity> ActivityController<T> openStarted(Activity from, Class<T> type) {
        // Each call takes the next started intent, so a second call gets the activity started
        // after that one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails at once when a different activity was started.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * The splash screen page's window.PelradexSDK (the page's JavaScript does not run under Robolectric).
     */
    public static WebViewActivity.PelradexJavascriptInterface splashPage(WebViewActivity splash) {
        WebView webView = ReflectionHelpers.getField(splash, "webView");
        // The object registered in WebViewActivity under "PelradexSDK".
        return (WebViewActivity.PelradexJavascriptInterface) shadowOf(webView).getJavascriptInterface("PelradexSDK");
    }

    /**
     * The shown dialogs with this title or message, oldest first (Cordova shows its own error dialog too, as the
     * game's page is not here).
     */
    public static List<AlertDialog> dialogs(String text) {
        List<AlertDialog> found = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // String.valueOf turns a null title into "null". Title or message has to match the
            // given text exactly.
            if (dialog instanceof AlertDialog && (text.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))
                    || text.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage())))) {
                found.add((AlertDialog) dialog);
            }
        }
        return found;
    }

    /**
     * The latest of them, or null.
     */
    public static AlertDialog latestDialog(String text) {
        List<AlertDialog> found = dialogs(text);
        // The latest one is last in the list.
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    /**
     * Taps a dialog's button as the player would.
     */
    public static void tap(AlertDialog dialog, int button) {
        // button is one of the DialogInterface.BUTTON_ constants.
        dialog.getButton(button).performClick();
        // Running the looper lets work posted by the click, like the dialog's dismissal, finish
        // before the method returns.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
