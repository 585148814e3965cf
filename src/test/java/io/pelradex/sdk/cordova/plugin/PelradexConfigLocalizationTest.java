package io.pelradex.sdk.cordova.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.zalnelia.games.smileyworld.match.MainActivity;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.config.internal.PelradexConfigManager;
import io.pelradex.sdk.events.EventManager;
import io.pelradex.sdk.events.response.ResponseEvent;
import io.pelradex.sdk.localization.LocalizationManager;
import io.pelradex.sdk.network.NetworkApi;
import io.pelradex.sdk.stub.BackendStub;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * Game config and localization through PelradexSDKCordova, as the page calls them, with the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PelradexConfigLocalizationTest {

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
            messages.add(pluginResult.getMessageType() == PluginResult.MESSAGE_TYPE_STRING ? pluginResult.getStrMessage() : pluginResult.getMessage());
        }
    }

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

    @Before
    public void startApp() throws Exception {
        // Each test runs on a fresh Application: the SDK's singletons are made again with its context.
        for (Class<?> singleton : new Class<?>[]{PelradexSDK.class, EventManager.class, PelradexConfigManager.class, LocalizationManager.class}) {
            ReflectionHelpers.setStaticField(singleton, "mInstance", null);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        CordovaWebView appView = ReflectionHelpers.getField(activity, "appView");
        plugin = appView.getPluginManager().getPlugin("PelradexSDKCordova");
        events = execute("initialise", "[{}]");
    }

    private Recorder execute(String action, String args) throws Exception {
        Recorder callbackContext = new Recorder();
        plugin.execute(action, new JSONArray(args), callbackContext);
        return callbackContext;
    }

    private JSONObject result(String action, String args) throws Exception {
        return new JSONObject(execute(action, args).messages.get(0));
    }

    /**
     * The message of the first page event with this name, waiting up to 10 s for it to arrive.
     */
    private JSONObject awaitEvent(String name) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String message : events.messages) {
                JSONObject event = new JSONObject(message);
                if (event.getString("name").equals(name)) {
                    return new JSONObject(event.getString("message"));
                }
            }
        }
        throw new AssertionError(name + " did not arrive; events: " + events.messages);
    }

    private void processAnswer(String envelope) {
        PelradexSDK.getInstance(RuntimeEnvironment.getApplication()).processResponseEvent(ResponseEvent.Build(envelope), envelope);
    }

    @Test
    public void getConfigGivesBundledConfigUntilBackendConfigArrives() throws Exception {
        JSONObject config = result("getConfig", "[{}]");
        assertEquals(30, config.getInt("lifeRefillMinutes"));
        assertFalse(config.has("movesPerLevel"));

        awaitEvent("ConfigDataUpdated");
        config = result("getConfig", "[{}]");
        assertEquals(20, config.getInt("lifeRefillMinutes"));
        assertEquals(25, config.getInt("movesPerLevel"));
    }

    @Test
    public void configAnswerWithoutDataGivesConfigErrorAndKeepsConfig() throws Exception {
        awaitEvent("ConfigDataUpdated");
        processAnswer("{\"name\":\"requestGameConfig\",\"type\":\"gameconfig\",\"action\":\"request\"}");
        awaitEvent("ConfigError");
        assertEquals(25, result("getConfig", "[{}]").getInt("movesPerLevel"));
    }

    @Test
    public void requestLocalizationLoadsTheLocaleTable() throws Exception {
        execute("requestLocalization", "[{\"locale\":\"de_DE\",\"fallbackToDefaultLocale\":false}]");
        JSONObject available = awaitEvent("LocalizationAvailable");
        assertEquals("de", available.getString("locale"));
        assertFalse(available.getBoolean("isDefaultLocale"));

        assertEquals("Spielen", result("getLocalization", "[{\"key\":\"play\",\"defaultValue\":\"Play\"}]").getString("value"));
        assertEquals("Level 3: 120 Punkte", result("getLocalizationArgs",
                "[{\"key\":\"level_score\",\"defaultValue\":\"\",\"args\":\"[\\\"3\\\",\\\"120\\\"]\"}]").getString("value"));
        assertEquals("Willkommen zurück, Ann!", result("getLocalizationMap",
                "[{\"key\":\"welcome_player\",\"defaultValue\":\"\",\"args\":\"{\\\"name\\\":\\\"Ann\\\"}\"}]").getString("value"));
        assertEquals("Hi {name}", result("getLocalizationMap",
                "[{\"key\":\"greeting\",\"defaultValue\":\"Hi {name}\",\"args\":\"{}\"}]").getString("value"));
        assertEquals("Retry", result("getLocalization", "[{\"key\":\"retry\",\"defaultValue\":\"Retry\"}]").getString("value"));
    }

    @Test
    public void localeWithoutTableFallsBackOnlyWhenAsked() throws Exception {
        execute("requestLocalization", "[{\"locale\":\"fr_FR\",\"fallbackToDefaultLocale\":false}]");
        awaitEvent("LocalizationNotAvailable");

        execute("requestLocalization", "[{\"locale\":\"fr_FR\",\"fallbackToDefaultLocale\":true}]");
        JSONObject available = awaitEvent("LocalizationAvailable");
        assertEquals("en", available.getString("locale"));
        assertTrue(available.getBoolean("isDefaultLocale"));
        assertEquals("Level 7", result("getLocalizationArgs",
                "[{\"key\":\"level_title\",\"defaultValue\":\"\",\"args\":[\"7\"]}]").getString("value"));
    }

    @Test
    public void localizationAnswerWithoutLocaleGivesLocalizationError() throws Exception {
        processAnswer("{\"name\":\"requestLocalization\",\"type\":\"localization\",\"action\":\"request\",\"data\":{\"strings\":{\"play\":\"Jouer\"}}}");
        awaitEvent("LocalizationError");
        assertEquals("Play", result("getLocalization", "[{\"key\":\"play\",\"defaultValue\":\"Play\"}]").getString("value"));
    }
}
