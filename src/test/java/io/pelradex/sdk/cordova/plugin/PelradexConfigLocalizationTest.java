/*
 * Checks game config and localization as the page reaches them through the Cordova plugin.
 * startApp starts the backend and app and calls initialise without waiting, so a test can see the
 * state both before and after the backend's answers arrive. result parses an action's first
 * message as JSON, and awaitEvent waits on the events recorded from initialise. Some tests pass
 * answers straight to the SDK with AppHost.processAnswer to exercise replies that lack a field.
 */
package io.pelradex.sdk.cordova.plugin;

import static com.zalnelia.games.smileyworld.match.AppHost.execute;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalnelia.games.smileyworld.match.AppHost;
import com.zalnelia.games.smileyworld.match.AppHost.Recorder;


import org.apache.cordova.CordovaPlugin;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Game config and localization through PelradexSDKCordova, as the page calls them, with the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PelradexConfigLocalizationTest {

    private CordovaPlugin plugin;
    private Recorder events;

    @Before
    public void startApp() throws Exception {
        AppHost.startBackend();
        plugin = AppHost.plugin(AppHost.startApp().get(), "PelradexSDKCordova");
        // The Recorder from initialise keeps collecting page events after the call returns, so
        // awaitEvent can wait for events caused by later answers.
        events = execute(plugin, "initialise", "[{}]");
    }

    private JSONObject result(String action, String args) throws Exception {
        return new JSONObject(execute(plugin, action, args).messages().get(0));
    }

    /**
     * The message of the first page event with this name, once it has come.
     */
    private JSONObject awaitEvent(String name) throws Exception {
        return events.await(name).getJSONObject("message");
    }

    @Test
    public void getConfigGivesBundledConfigUntilBackendConfigArrives() throws Exception {
        // This is read before the backend config arrives, so the bundled values apply: 30 refill
        // minutes and no movesPerLevel.
        JSONObject config = result("getConfig", "[{}]");
        assertEquals(30, config.getInt("lifeRefillMinutes"));
        assertFalse(config.has("movesPerLevel"));

        // After ConfigDataUpdated the backend's values apply: 20 refill minutes and the new key
        // with 25.
        awaitEvent("ConfigDataUpdated");
        config = result("getConfig", "[{}]");
        assertEquals(20, config.getInt("lifeRefillMinutes"));
        assertEquals(25, config.getInt("movesPerLevel"));
    }

    @Test
    public void configAnswerWithoutDataGivesConfigErrorAndKeepsConfig() throws Exception {
        // Waiting first makes the backend config current, so the later check shows that the bad
        // answer left it in place.
        awaitEvent("ConfigDataUpdated");
        // An answer with no data field is what raises ConfigError here.
        AppHost.processAnswer("{\"name\":\"requestGameConfig\",\"type\":\"gameconfig\",\"action\":\"request\"}");
        awaitEvent("ConfigError");
        assertEquals(25, result("getConfig", "[{}]").getInt("movesPerLevel"));
    }

    @Test
    public void requestLocalizationLoadsTheLocaleTable() throws Exception {
        execute(plugin, "requestLocalization", "[{\"locale\":\"de_DE\",\"fallbackToDefaultLocale\":false}]");
        JSONObject available = awaitEvent("LocalizationAvailable");
        // The de_DE request is reported as locale de, and it is not the default locale.
        assertEquals("de", available.getString("locale"));
        assertFalse(available.getBoolean("isDefaultLocale"));

        assertEquals("Spielen", result("getLocalization", "[{\"key\":\"play\",\"defaultValue\":\"Play\"}]").getString("value"));
        // Here args is a JSON array passed as a string, and its two items are put into the
        // level_score text in order.
        assertEquals("Level 3: 120 Punkte", result("getLocalizationArgs",
                "[{\"key\":\"level_score\",\"defaultValue\":\"\",\"args\":\"[\\\"3\\\",\\\"120\\\"]\"}]").getString("value"));
        // In the map form, args is a JSON object string and the name entry is filled in as Ann.
        assertEquals("Willkommen zurück, Ann!", result("getLocalizationMap",
                "[{\"key\":\"welcome_player\",\"defaultValue\":\"\",\"args\":\"{\\\"name\\\":\\\"Ann\\\"}\"}]").getString("value"));
        // The key is not in the table, so the default value is returned as given, with its braces
        // unfilled.
        assertEquals("Hi {name}", result("getLocalizationMap",
                "[{\"key\":\"greeting\",\"defaultValue\":\"Hi {name}\",\"args\":\"{}\"}]").getString("value"));
        // A key that the table lacks returns defaultValue.
        assertEquals("Retry", result("getLocalization", "[{\"key\":\"retry\",\"defaultValue\":\"Retry\"}]").getString("value"));
    }

    @Test
    public void localeWithoutTableFallsBackOnlyWhenAsked() throws Exception {
        // Without fallback, a locale the backend has no table for gives LocalizationNotAvailable.
        execute(plugin, "requestLocalization", "[{\"locale\":\"fr_FR\",\"fallbackToDefaultLocale\":false}]");
        awaitEvent("LocalizationNotAvailable");

        execute(plugin, "requestLocalization", "[{\"locale\":\"fr_FR\",\"fallbackToDefaultLocale\":true}]");
        JSONObject available = awaitEvent("LocalizationAvailable");
        assertEquals("en", available.getString("locale"));
        assertTrue(available.getBoolean("isDefaultLocale"));
        // Here args is a real JSON array rather than a string, and it is still accepted.
        assertEquals("Level 7", result("getLocalizationArgs",
                "[{\"key\":\"level_title\",\"defaultValue\":\"\",\"args\":[\"7\"]}]").getString("value"));
    }

    @Test
    public void localizationAnswerWithoutLocaleGivesLocalizationError() throws Exception {
        // The answer lacks a locale, so it gives LocalizationError and its strings are not used:
        // play still returns the default.
        AppHost.processAnswer("{\"name\":\"requestLocalization\",\"type\":\"localization\",\"action\":\"request\",\"data\":{\"strings\":{\"play\":\"Jouer\"}}}");
        awaitEvent("LocalizationError");
        assertEquals("Play", result("getLocalization", "[{\"key\":\"play\",\"defaultValue\":\"Play\"}]").getString("value"));
    }
}
