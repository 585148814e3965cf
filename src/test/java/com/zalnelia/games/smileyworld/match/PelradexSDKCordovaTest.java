package com.zalnelia.games.smileyworld.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.pelradex.sdk.network.NetworkApi;
import io.pelradex.sdk.stub.BackendStub;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * The PelradexSDKCordova plugin as the page calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class PelradexSDKCordovaTest {

    /**
     * Records every result the plugin sends back.
     */
    static class RecordingCallbackContext extends CallbackContext {
        final List<PluginResult> results = new ArrayList<>();

        RecordingCallbackContext() {
            super("test", null);
        }

        @Override
        public void sendPluginResult(PluginResult pluginResult) {
            results.add(pluginResult);
        }
    }

    private CordovaPlugin plugin;

    @Before
    public void startApp() throws Exception {
        NetworkApi.productionUrl = BackendStub.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        CordovaWebView appView = ReflectionHelpers.getField(activity, "appView");
        plugin = appView.getPluginManager().getPlugin("PelradexSDKCordova");
    }

    @AfterClass
    public static void stopBackend() {
        BackendStub.stop();
    }

    private RecordingCallbackContext execute(String action, String args) throws Exception {
        RecordingCallbackContext callbackContext = new RecordingCallbackContext();
        plugin.execute(action, new JSONArray(args), callbackContext);
        return callbackContext;
    }

    @Test
    public void requestATTPermissionAnswersNotSupported() throws Exception {
        PluginResult result = execute("requestATTPermission", "[{}]").results.get(0);
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        assertEquals("ATT Permission is not supported on Android", result.getStrMessage());
    }

    @Test
    public void idsAfterInitialiseAreStable() throws Exception {
        RecordingCallbackContext events = execute("initialise", "[{}]");
        assertTrue(events.results.get(0).getMessage().contains("InitializationCompleted"));

        String userId = execute("getPelradexUserId", "[{}]").results.get(0).getStrMessage();
        String deviceId = execute("getPelradexDeviceId", "[{}]").results.get(0).getStrMessage();
        assertFalse(userId.isEmpty());
        assertFalse(deviceId.isEmpty());
        assertEquals(userId, execute("getPelradexUserId", "[{}]").results.get(0).getStrMessage());
        assertEquals(deviceId, execute("getPelradexDeviceId", "[{}]").results.get(0).getStrMessage());
    }

    @Test
    public void firstArgumentNotAnObjectEndsWithTheError() throws Exception {
        RecordingCallbackContext callbackContext = new RecordingCallbackContext();
        assertFalse(plugin.execute("getPelradexUserId", new JSONArray("[\"id\"]"), callbackContext));
        PluginResult result = callbackContext.results.get(0);
        assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
        assertTrue(result.getStrMessage().startsWith("Error encountered: "));
    }
}
