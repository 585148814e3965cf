package io.pelradex.sdk.cordova.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.EditText;

import com.zalnelia.games.smileyworld.match.MainActivity;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.R;
import io.pelradex.sdk.network.NetworkApi;
import io.pelradex.sdk.stub.BackendStub;
import io.pelradex.sdk.support.SupportActivity;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The age gate, privacy policy, app settings and app rate dialogs through PelradexSDKCordova, and
 * the support page started by its Intent.
 */
@RunWith(RobolectricTestRunner.class)
public class PelradexDialogsTest {

    static class Recorder extends CallbackContext {
        final List<String> messages = new CopyOnWriteArrayList<>();

        Recorder() {
            super("test", null);
        }

        @Override
        public void sendPluginResult(PluginResult pluginResult) {
            messages.add(pluginResult.getStrMessage());
        }
    }

    private Activity activity;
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
    public void startApp() {
        ReflectionHelpers.setStaticField(PelradexSDK.class, "mInstance", null);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        CordovaWebView appView = ReflectionHelpers.getField(activity, "appView");
        plugin = appView.getPluginManager().getPlugin("PelradexSDKCordova");
    }

    private void initialise(String options) throws Exception {
        events = new Recorder();
        plugin.execute("initialise", new JSONArray("[" + options + "]"), events);
    }

    private void execute(String action, String args) throws Exception {
        plugin.execute(action, new JSONArray("[" + args + "]"), new Recorder());
    }

    /**
     * The message of the latest page event with this name.
     */
    private JSONObject event(String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = events.messages.size() - 1; i >= 0; i--) {
            JSONObject event = new JSONObject(events.messages.get(i));
            if (event.getString("name").equals(name)) {
                return new JSONObject(event.getString("message"));
            }
        }
        throw new AssertionError(name + " did not arrive; events: " + events.messages);
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The shown dialogs with this title or message, oldest first (Cordova shows its own error
     * dialog too, as the game's page is not here).
     */
    private static List<AlertDialog> dialogs(String text) {
        List<AlertDialog> found = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && (text.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))
                    || text.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage())))) {
                found.add((AlertDialog) dialog);
            }
        }
        return found;
    }

    private AlertDialog latest(int title) {
        List<AlertDialog> found = dialogs(activity.getString(title));
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    private AlertDialog answerAgeGate(String age) {
        AlertDialog ageGate = latest(R.string.pelradex_age_gate_title);
        ((EditText) shadowOf(ageGate).getView()).setText(age);
        click(ageGate, AlertDialog.BUTTON_POSITIVE);
        return ageGate;
    }

    @Test
    public void ageGatePassesAtRequiredAgeThenPrivacyPolicyIsAskedStoredAndChanged() throws Exception {
        initialise("{\"withAgeGate\":true,\"ageGateOptions\":{\"shouldBlock\":true,\"requiredAge\":16},\"withPrivacyPolicy\":true}");
        AlertDialog ageGate = answerAgeGate("16");
        assertFalse(ageGate.isShowing());
        JSONObject status = event("AgeGateStatus");
        assertTrue(status.getBoolean("passed"));
        assertEquals("16", status.getString("age"));
        assertTrue(status.getBoolean("checkPrivacyPolicy"));

        AlertDialog privacyPolicy = latest(R.string.pelradex_privacy_policy_title);
        assertTrue(privacyPolicy.isShowing());
        click(privacyPolicy, AlertDialog.BUTTON_POSITIVE);
        assertTrue(event("PrivacyPolicyStatus").getBoolean("accepted"));

        // Accepted before: the next start reports it without asking.
        initialise("{\"withPrivacyPolicy\":true}");
        assertTrue(event("PrivacyPolicyStatus").getBoolean("accepted"));
        assertSame(privacyPolicy, latest(R.string.pelradex_privacy_policy_title));

        execute("showPrivacyPolicySettings", "{}");
        click(latest(R.string.pelradex_privacy_policy_title), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(event("PrivacyPolicyStatus").getBoolean("accepted"));
        initialise("{\"withPrivacyPolicy\":true}");
        assertTrue(latest(R.string.pelradex_privacy_policy_title).isShowing());
    }

    @Test
    public void failedAgeGateThatShouldBlockStaysOpen() throws Exception {
        initialise("{\"withAgeGate\":true,\"ageGateOptions\":{\"shouldBlock\":true,\"requiredAge\":16},\"withPrivacyPolicy\":true}");
        AlertDialog ageGate = answerAgeGate("15");
        JSONObject status = event("AgeGateStatus");
        assertFalse(status.getBoolean("passed"));
        assertFalse(status.getBoolean("checkPrivacyPolicy"));
        assertTrue(ageGate.isShowing());
        assertFalse(ageGate.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        ageGate.onBackPressed();
        assertTrue(ageGate.isShowing());
        assertNull(latest(R.string.pelradex_privacy_policy_title));
    }

    @Test
    public void showAppSettingsOpensTheAppsSettingsPage() throws Exception {
        initialise("{}");
        execute("showAppSettings", "{}");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:" + activity.getPackageName(), intent.getData().toString());
    }

    /**
     * Calls showAppRatePopup and returns the popup it showed, or null.
     */
    private AlertDialog appRate() throws Exception {
        int before = dialogs("Like it?").size();
        execute("showAppRatePopup", "{\"rejectText\":\"No\",\"laterText\":\"Later\",\"message\":\"Like it?\","
                + "\"feedbackUrl\":\"market://details?id=com.zalnelia.games.smileyworld.match\",\"triggerCount\":2,\"laterCount\":3}");
        List<AlertDialog> popups = dialogs("Like it?");
        return popups.size() > before ? popups.get(before) : null;
    }

    @Test
    public void appRatePopupShowsAtTriggerCountAgainAfterLaterCountAndRatingOpensTheStorePage() throws Exception {
        initialise("{}");
        assertNull(appRate());
        click(appRate(), AlertDialog.BUTTON_NEUTRAL);

        assertNull(appRate());
        assertNull(appRate());
        click(appRate(), AlertDialog.BUTTON_POSITIVE);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.zalnelia.games.smileyworld.match"), store.getData());

        for (int i = 0; i < 4; i++) {
            assertNull(appRate());
        }
    }

    @Test
    public void rejectedAppRatePopupNeverShowsAgain() throws Exception {
        initialise("{}");
        appRate();
        click(appRate(), AlertDialog.BUTTON_NEGATIVE);
        for (int i = 0; i < 4; i++) {
            assertNull(appRate());
        }
    }

    @Test
    public void supportPageLoadsItsUrlWithTheDataParameterAndBackWithoutAPageCloses() throws Exception {
        Intent intent = new Intent(activity, SupportActivity.class)
                .putExtra("webViewUrl", "https://support.example/hc")
                .putExtra("tags", "[\"android\",\"vip\"]");
        SupportActivity support = Robolectric.buildActivity(SupportActivity.class, intent).setup().get();
        WebView webView = ReflectionHelpers.getField(support, "webView");
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://support.example/hc?data="));
        JSONObject data = new JSONObject(URLDecoder.decode(url.substring(url.indexOf("?data=") + 6), "UTF-8"));
        assertEquals("vip", data.getJSONArray("tags").getString(1));
        assertEquals(PelradexSDK.getInstance(activity).getPelradexUID(), data.getString("uid"));

        SupportActivity empty = Robolectric.buildActivity(SupportActivity.class).setup().get();
        empty.onBackPressed();
        assertTrue(empty.isFinishing());
    }
}
