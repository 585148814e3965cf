/*
 * Drives the SDK's Cordova plugin the way the page would, through AppHost.execute, against a
 * backend that AppHost starts, and checks what that backend received. Each test gets a fresh
 * backend and app from startApp and then usually calls initialise, which waits for the game-data
 * request so the start-up exchange is over before anything is asserted. Received requests are read
 * by name with awaitLatest, awaitReceived and received. The SDK singleton, its handler looper, the
 * job manager and the static NetworkApi addresses are used directly where timing, persistence or
 * the target address must be controlled.
 */
package io.pelradex.sdk.cordova.plugin;

import static com.zalnelia.games.smileyworld.match.AppHost.await;
import static com.zalnelia.games.smileyworld.match.AppHost.awaitLatest;
import static com.zalnelia.games.smileyworld.match.AppHost.awaitReceived;
import static com.zalnelia.games.smileyworld.match.AppHost.execute;
import static com.zalnelia.games.smileyworld.match.AppHost.received;
import static com.zalnelia.games.smileyworld.match.AppHost.setOnline;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.zalnelia.games.smileyworld.match.AppHost;
import com.zalnelia.games.smileyworld.match.AppHost.Recorder;
import com.zalnelia.games.smileyworld.match.MainActivity;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.network.NetworkApi;
import io.pelradex.sdk.network.NetworkJob;

import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Initialise, events, ids, GDPR settings, external ids and feature versions through PelradexSDKCordova, as the page
 * calls them, with the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PelradexBackendJobsTest {

    /**
     * Kept so tests can pause the activity and pass it to setOnline.
     */
    private ActivityController<MainActivity> controller;
    private CordovaPlugin plugin;

    @Before
    public void startApp() throws Exception {
        AppHost.startBackend();
        controller = AppHost.startApp();
        // The plugin is found by its service name on the started activity, and every execute call
        // below goes through it.
        plugin = AppHost.plugin(controller.get(), "PelradexSDKCordova");
    }

    /**
     * Initialises and waits until the start-up answers are processed (the initSDK answer makes the SDK ask for the
     * game data).
     */
    private Recorder initialise(String args) throws Exception {
        Recorder events = execute(plugin, "initialise", args);
        awaitLatest("requestGameData");
        return events;
    }

    /**
     * Advances the clock and runs what falls due on the SDK's handler thread.
     */
    private void advanceClock(long seconds) {
        // Both loopers are idled. The main looper's clock is moved forward, and the SDK handler's
        // own looper is then idled so its work that is due by now actually runs.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
        shadowOf(PelradexSDK.getInstance(null).handler.getLooper()).idle();
    }

    @Test
    public void initialiseSendsStartUpRequestsAndReportsCompleted() throws Exception {
        Recorder events = initialise("[{}]");
        // The completion event must be the first page event recorded.
        assertEquals("InitializationCompleted", events.names().get(0));
        // The options object is empty, so each start-up request must carry the default
        // environment.
        for (String name : new String[]{"initSDK", "requestGameConfig", "requestPlayerData"}) {
            assertEquals("production", awaitLatest(name).getString("environment"));
        }
    }

    @Test
    public void heartbeatsRunWhileTheAppRunsAndStopOnPause() throws Exception {
        initialise("[{}]");
        // After one 60-second step at least one heartbeat has arrived. After the second step,
        // awaitReceived waits for two and the list must hold exactly two.
        advanceClock(60);
        awaitLatest("heartBeat");
        advanceClock(60);
        assertEquals(2, awaitReceived(2, "heartBeat").size());

        // After the pause, 120 simulated seconds plus half a second of real time give any
        // heartbeat still scheduled a chance to arrive, and the count must stay at two.
        controller.pause();
        advanceClock(120);
        Thread.sleep(500);
        assertEquals(2, received("heartBeat").size());
    }

    @Test
    public void eventsMadeOfflineAreSentByPersistJobOnceOnline() throws Exception {
        initialise("[{}]");
        // While offline, trackEvent does not reach the backend. iterator().next() throws if no
        // PersistJob request was scheduled, so getting past it shows that one was.
        setOnline(controller.get(), false);
        execute(plugin, "trackEvent", "[{\"eventName\":\"levelFailed\",\"parameters\":{\"level\":4}}]");
        assertTrue(received("levelFailed").isEmpty());
        JobRequest request = JobManager.instance().getAllJobRequestsForTag(NetworkJob.PersistJob.TAG).iterator().next();

        setOnline(controller.get(), true);
        // As android-job's job service does: the pending request is run on another thread.
        FutureTask<Job.Result> run = new FutureTask<>(() -> AppHost.runJob(request.getJobId()));
        new Thread(run).start();
        // The event arrives marked queued and with its original parameters, so it was sent from
        // the stored queue.
        JSONObject event = awaitLatest("levelFailed");
        assertTrue(event.getBoolean("queued"));
        assertEquals(4, event.getJSONObject("data").getInt("level"));
        // run.get() is called only after the job is done, so the assertion reads its final result
        // without blocking.
        await(run::isDone);
        assertEquals(Job.Result.SUCCESS, run.get());
    }

    @Test
    public void queuedEventsGoOutWithTheNextEventMadeOnline() throws Exception {
        initialise("[{}]");
        setOnline(controller.get(), false);
        execute(plugin, "trackEvent", "[{\"eventName\":\"levelFailed\",\"parameters\":{\"level\":4}}]");
        setOnline(controller.get(), true);
        // Going online does not by itself send the queued event here. It goes out with the next
        // online trackEvent, which is not marked queued itself.
        execute(plugin, "trackEvent", "[{\"eventName\":\"levelStarted\",\"parameters\":{\"level\":5}}]");
        assertFalse(awaitLatest("levelStarted").getBoolean("queued"));
        assertTrue(awaitLatest("levelFailed").getBoolean("queued"));
    }

    @Test
    public void trackEventSendsNameAndParameters() throws Exception {
        initialise("[{}]");
        execute(plugin, "trackEvent", "[{\"eventName\":\"levelComplete\",\"parameters\":{\"level\":3,\"stars\":2}}]");
        JSONObject data = awaitLatest("levelComplete").getJSONObject("data");
        assertEquals(3, data.getInt("level"));
        assertEquals(2, data.getInt("stars"));
    }

    @Test
    public void trackEventWithoutParametersEndsInTheError() throws Exception {
        initialise("[{}]");
        // parameters is required: leaving it out makes the plugin call throw JSONException.
        assertThrows(JSONException.class, () -> execute(plugin, "trackEvent", "[{\"eventName\":\"levelComplete\"}]"));
    }

    @Test
    public void idsAreStableAcrossCallsAndANewSdkInstanceAndSentWithEvents() throws Exception {
        initialise("[{}]");
        String userId = execute(plugin, "getPelradexUserId", "[{}]").messages().get(0);
        String deviceId = execute(plugin, "getPelradexDeviceId", "[{}]").messages().get(0);
        assertEquals(userId, awaitLatest("initSDK").getString("uid"));
        assertEquals(deviceId, awaitLatest("initSDK").getString("deviceId"));

        // Clearing the singleton field forces a new SDK instance on the next call, so equal ids
        // show they are kept outside the instance.
        ReflectionHelpers.setStaticField(PelradexSDK.class, "mInstance", null);
        assertEquals(userId, execute(plugin, "getPelradexUserId", "[{}]").messages().get(0));
        assertEquals(deviceId, execute(plugin, "getPelradexDeviceId", "[{}]").messages().get(0));
    }

    @Test
    public void gdprSettingsAreStored() throws Exception {
        initialise("[{}]");
        // The two flags are given opposite values, so a swapped or defaulted field fails one of
        // the checks.
        execute(plugin, "setGDPRSettings", "[{\"withPersonalisedAds\":false,\"withPersonalisedContent\":true}]");
        JSONObject settings = new JSONObject(execute(plugin, "getGDPRSettings", "[{}]").messages().get(0));
        assertFalse(settings.getBoolean("withPersonalisedAds"));
        assertTrue(settings.getBoolean("withPersonalisedContent"));
    }

    @Test
    public void laterEventsCarryTheCurrentExternalIds() throws Exception {
        // One external id comes from the initialise options and one is added later. The first
        // event must carry both, keyed by provider name.
        initialise("[{\"externalIds\":[{\"provider\":\"facebook\",\"id\":\"fb-1\"}]}]");
        execute(plugin, "addExternalId", "[{\"externalPartner\":\"adjust\",\"id\":\"adj-7\"}]");
        execute(plugin, "trackEvent", "[{\"eventName\":\"first\",\"parameters\":{}}]");
        JSONObject ids = awaitLatest("first").getJSONObject("externalIds");
        assertEquals("fb-1", ids.getString("facebook"));
        assertEquals("adj-7", ids.getString("adjust"));

        // Removal by partner changes later events: the second event lacks that key but keeps the
        // other one.
        execute(plugin, "removeExternalId", "[{\"externalPartner\":\"facebook\"}]");
        execute(plugin, "trackEvent", "[{\"eventName\":\"second\",\"parameters\":{}}]");
        ids = awaitLatest("second").getJSONObject("externalIds");
        assertFalse(ids.has("facebook"));
        assertEquals("adj-7", ids.getString("adjust"));
    }

    @Test
    public void featureVersionIdIsTheOneTheBackendGave() throws Exception {
        initialise("[{}]");
        // 3 is the version the backend gave for splashScreens during start-up, returned as a JSON
        // message.
        assertEquals(3, new JSONObject(execute(plugin, "getFeatureVersionId", "[{\"featureName\":\"splashScreens\"}]").messages().get(0)).getLong("featureVersionId"));
    }

    @Test
    public void stagingAndProductionEachUseTheirAddress() throws Exception {
        // Only the address of the environment asked for is the stand-in's, so events reach it only by that one.
        String elsewhere = "https://api.pelradex.example/v1/events";
        NetworkApi.stagingUrl = NetworkApi.productionUrl;
        NetworkApi.productionUrl = elsewhere;
        initialise("[{\"environment\":\"staging\"}]");
        assertEquals("staging", awaitLatest("initSDK").getString("environment"));

        AppHost.startBackend();
        NetworkApi.stagingUrl = elsewhere;
        // Any environment value other than staging is reported in initSDK as production.
        initialise("[{\"environment\":\"live\"}]");
        assertEquals("production", awaitLatest("initSDK").getString("environment"));
    }
}
