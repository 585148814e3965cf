package io.pelradex.sdk.cordova.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.zalnelia.games.smileyworld.match.MainActivity;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.PelradexSDKBase;
import io.pelradex.sdk.config.internal.PelradexConfigManager;
import io.pelradex.sdk.events.EventManager;
import io.pelradex.sdk.gamedata.PelradexGameDataManager;
import io.pelradex.sdk.network.NetworkApi;
import io.pelradex.sdk.network.NetworkJob;
import io.pelradex.sdk.stub.BackendStub;
import io.pelradex.sdk.userdata.UserDataManager;
import io.pelradex.sdk.utils.performance.PerformanceUtil;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Initialise, events, ids, GDPR settings, external ids and feature versions through PelradexSDKCordova, as the page
 * calls them, with the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PelradexBackendJobsTest {

    /**
     * Records each message the plugin sends back.
     */
    static class Recorder extends CallbackContext {
        final List<String> messages = new CopyOnWriteArrayList<>();

        Recorder() {
            super("test", null);
        }

        @Override
        public void sendPluginResult(PluginResult pluginResult) {
            messages.add(pluginResult.getStrMessage() != null ? pluginResult.getStrMessage() : pluginResult.getMessage());
        }
    }

    private ActivityController<MainActivity> controller;
    private CordovaPlugin plugin;

    @Before
    public void startApp() throws Exception {
        NetworkApi.productionUrl = BackendStub.start();
        // Each test runs on a fresh Application: the SDK's singletons and android-job's are made again with it.
        for (Class<?> singleton : new Class<?>[]{PelradexSDK.class, EventManager.class, PelradexConfigManager.class,
                PelradexGameDataManager.class, UserDataManager.class, PerformanceUtil.class}) {
            ReflectionHelpers.setStaticField(singleton, "mInstance", null);
        }
        ReflectionHelpers.setStaticField(PelradexSDKBase.class, "sdkComponentsInitialised", false);
        ReflectionHelpers.setStaticField(JobManager.class, "instance", null);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        CordovaWebView appView = ReflectionHelpers.getField(controller.get(), "appView");
        plugin = appView.getPluginManager().getPlugin("PelradexSDKCordova");
    }

    @AfterClass
    public static void stopBackend() {
        BackendStub.stop();
    }

    private Recorder execute(String action, String args) throws Exception {
        Recorder callbackContext = new Recorder();
        plugin.execute(action, new JSONArray(args), callbackContext);
        return callbackContext;
    }

    private static List<JSONObject> received(String name) throws JSONException {
        List<JSONObject> events = new ArrayList<>();
        for (JSONObject event : BackendStub.getReceivedEvents()) {
            if (event.getString("name").equals(name)) {
                events.add(event);
            }
        }
        return events;
    }

    /**
     * The last event of this name the stand-in received, waiting up to 10 s for it.
     */
    private static JSONObject awaitReceived(String name) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            List<JSONObject> events = received(name);
            if (!events.isEmpty()) {
                return events.get(events.size() - 1);
            }
        }
        throw new AssertionError(name + " did not arrive; received: " + BackendStub.getReceivedEvents());
    }

    /**
     * Initialises and waits until the start-up answers are processed (the initSDK answer makes the SDK ask for the
     * game data).
     */
    private Recorder initialise(String args) throws Exception {
        Recorder events = execute("initialise", args);
        awaitReceived("requestGameData");
        return events;
    }

    /**
     * Sets the network the SDK and android-job see.
     */
    private void setOnline(boolean online) {
        NetworkInfo networkInfo = ShadowNetworkInfo.newInstance(online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        for (Context context : new Context[]{controller.get(), RuntimeEnvironment.getApplication()}) {
            shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(networkInfo);
        }
    }

    /**
     * Advances the clock and runs what falls due on the SDK's handler thread.
     */
    private void advanceClock(long seconds) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
        shadowOf(PelradexSDK.getInstance(null).handler.getLooper()).idle();
    }

    @Test
    public void initialiseSendsStartUpRequestsAndReportsCompleted() throws Exception {
        Recorder events = initialise("[{}]");
        assertEquals("InitializationCompleted", new JSONObject(events.messages.get(0)).getString("name"));
        for (String name : new String[]{"initSDK", "requestGameConfig", "requestPlayerData"}) {
            assertEquals("production", awaitReceived(name).getString("environment"));
        }
    }

    @Test
    public void heartbeatsRunWhileTheAppRunsAndStopOnPause() throws Exception {
        initialise("[{}]");
        advanceClock(60);
        awaitReceived("heartBeat");
        advanceClock(60);
        for (long end = System.currentTimeMillis() + 10000; received("heartBeat").size() < 2 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        assertEquals(2, received("heartBeat").size());

        controller.pause();
        advanceClock(120);
        Thread.sleep(500);
        assertEquals(2, received("heartBeat").size());
    }

    @Test
    public void eventsMadeOfflineAreSentByPersistJobOnceOnline() throws Exception {
        initialise("[{}]");
        setOnline(false);
        execute("trackEvent", "[{\"eventName\":\"levelFailed\",\"parameters\":{\"level\":4}}]");
        assertTrue(received("levelFailed").isEmpty());
        JobRequest request = JobManager.instance().getAllJobRequestsForTag(NetworkJob.PersistJob.TAG).iterator().next();

        setOnline(true);
        // As android-job's job service does: the pending request is run on another thread.
        final JobProxy.Common common = new JobProxy.Common(RuntimeEnvironment.getApplication(), new JobCat("PersistJob"), request.getJobId());
        FutureTask<Job.Result> run = new FutureTask<>(() -> common.executeJobRequest(common.getPendingRequest(true, true), null));
        new Thread(run).start();
        JSONObject event = awaitReceived("levelFailed");
        assertTrue(event.getBoolean("queued"));
        assertEquals(4, event.getJSONObject("data").getInt("level"));
        assertEquals(Job.Result.SUCCESS, awaitDone(run));
    }

    private static <T> T awaitDone(Future<T> future) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !future.isDone() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return future.get(0, TimeUnit.SECONDS);
    }

    @Test
    public void queuedEventsGoOutWithTheNextEventMadeOnline() throws Exception {
        initialise("[{}]");
        setOnline(false);
        execute("trackEvent", "[{\"eventName\":\"levelFailed\",\"parameters\":{\"level\":4}}]");
        setOnline(true);
        execute("trackEvent", "[{\"eventName\":\"levelStarted\",\"parameters\":{\"level\":5}}]");
        assertFalse(awaitReceived("levelStarted").getBoolean("queued"));
        assertTrue(awaitReceived("levelFailed").getBoolean("queued"));
    }

    @Test
    public void trackEventSendsNameAndParameters() throws Exception {
        initialise("[{}]");
        execute("trackEvent", "[{\"eventName\":\"levelComplete\",\"parameters\":{\"level\":3,\"stars\":2}}]");
        JSONObject data = awaitReceived("levelComplete").getJSONObject("data");
        assertEquals(3, data.getInt("level"));
        assertEquals(2, data.getInt("stars"));
    }

    @Test
    public void trackEventWithoutParametersEndsInTheError() throws Exception {
        initialise("[{}]");
        assertThrows(JSONException.class, () -> execute("trackEvent", "[{\"eventName\":\"levelComplete\"}]"));
    }

    @Test
    public void idsAreStableAcrossCallsAndANewSdkInstanceAndSentWithEvents() throws Exception {
        initialise("[{}]");
        String userId = execute("getPelradexUserId", "[{}]").messages.get(0);
        String deviceId = execute("getPelradexDeviceId", "[{}]").messages.get(0);
        assertEquals(userId, awaitReceived("initSDK").getString("uid"));
        assertEquals(deviceId, awaitReceived("initSDK").getString("deviceId"));

        ReflectionHelpers.setStaticField(PelradexSDK.class, "mInstance", null);
        assertEquals(userId, execute("getPelradexUserId", "[{}]").messages.get(0));
        assertEquals(deviceId, execute("getPelradexDeviceId", "[{}]").messages.get(0));
    }

    @Test
    public void gdprSettingsAreStored() throws Exception {
        initialise("[{}]");
        execute("setGDPRSettings", "[{\"withPersonalisedAds\":false,\"withPersonalisedContent\":true}]");
        JSONObject settings = new JSONObject(execute("getGDPRSettings", "[{}]").messages.get(0));
        assertFalse(settings.getBoolean("withPersonalisedAds"));
        assertTrue(settings.getBoolean("withPersonalisedContent"));
    }

    @Test
    public void laterEventsCarryTheCurrentExternalIds() throws Exception {
        initialise("[{\"externalIds\":[{\"provider\":\"facebook\",\"id\":\"fb-1\"}]}]");
        execute("addExternalId", "[{\"externalPartner\":\"adjust\",\"id\":\"adj-7\"}]");
        execute("trackEvent", "[{\"eventName\":\"first\",\"parameters\":{}}]");
        JSONObject ids = awaitReceived("first").getJSONObject("externalIds");
        assertEquals("fb-1", ids.getString("facebook"));
        assertEquals("adj-7", ids.getString("adjust"));

        execute("removeExternalId", "[{\"externalPartner\":\"facebook\"}]");
        execute("trackEvent", "[{\"eventName\":\"second\",\"parameters\":{}}]");
        ids = awaitReceived("second").getJSONObject("externalIds");
        assertFalse(ids.has("facebook"));
        assertEquals("adj-7", ids.getString("adjust"));
    }

    @Test
    public void featureVersionIdIsTheOneTheBackendGave() throws Exception {
        initialise("[{}]");
        assertEquals(3, new JSONObject(execute("getFeatureVersionId", "[{\"featureName\":\"splashScreens\"}]").messages.get(0)).getLong("featureVersionId"));
    }

    @Test
    public void stagingAndProductionEachUseTheirAddress() throws Exception {
        // Only the address of the environment asked for is the stand-in's, so events reach it only by that one.
        String elsewhere = "https://api.pelradex.example/v1/events";
        NetworkApi.stagingUrl = NetworkApi.productionUrl;
        NetworkApi.productionUrl = elsewhere;
        initialise("[{\"environment\":\"staging\"}]");
        assertEquals("staging", awaitReceived("initSDK").getString("environment"));

        NetworkApi.productionUrl = BackendStub.start();
        NetworkApi.stagingUrl = elsewhere;
        initialise("[{\"environment\":\"live\"}]");
        assertEquals("production", awaitReceived("initSDK").getString("environment"));
    }
}
