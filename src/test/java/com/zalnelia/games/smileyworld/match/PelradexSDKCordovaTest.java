/*
 * Calls the PelradexSDKCordova plugin through its execute entry point, as the page would, on an
 * app freshly started before each test. One test checks that an action Android lacks still answers
 * OK with a fixed message. The other checks that a first argument that is not an object makes
 * execute return false and report an error result.
 */
package com.zalnelia.games.smileyworld.match;

import static com.zalnelia.games.smileyworld.match.AppHost.execute;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The PelradexSDKCordova plugin as the page calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class PelradexSDKCordovaTest {

    private CordovaPlugin plugin;

    @Before
    public void startApp() {
        plugin = AppHost.plugin(AppHost.startApp().get(), "PelradexSDKCordova");
    }

    @Test
    public void requestATTPermissionAnswersNotSupported() throws Exception {
        PluginResult result = execute(plugin, "requestATTPermission", "[{}]").results.get(0);
        // getStatus returns the status as an int, so it is compared with the enum's ordinal.
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        assertEquals("ATT Permission is not supported on Android", result.getStrMessage());
    }

    @Test
    public void firstArgumentNotAnObjectEndsWithTheError() throws Exception {
        AppHost.Recorder callbackContext = new AppHost.Recorder();
        // The first element is a string rather than the options object the action reads.
        assertFalse(plugin.execute("getPelradexUserId", new JSONArray("[\"id\"]"), callbackContext));
        PluginResult result = callbackContext.results.get(0);
        assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
        assertTrue(result.getStrMessage().startsWith("Error encountered: "));
    }
}
