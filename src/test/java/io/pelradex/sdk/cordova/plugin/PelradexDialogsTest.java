/*
 * Exercises the SDK's dialogs through the Cordova plugin. Dialogs are found by title with
 * AppHost's dialog lookup and their buttons are tapped as a user would. Each initialise call takes
 * JSON options that choose which dialogs start-up shows, and events holds the Recorder from the
 * latest initialise, so event(name, n) reads the n-th event of that run. Results that leave the
 * app are read as Intents started from the activity. The support page is built directly with
 * Robolectric from an Intent, without going through the plugin.
 */
package io.pelradex.sdk.cordova.plugin;

import static com.zalnelia.games.smileyworld.match.AppHost.dialogs;
import static com.zalnelia.games.smileyworld.match.AppHost.latestDialog;
import static com.zalnelia.games.smileyworld.match.AppHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.EditText;

import com.zalnelia.games.smileyworld.match.AppHost;
import com.zalnelia.games.smileyworld.match.AppHost.Recorder;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.R;
import io.pelradex.sdk.support.SupportActivity;

import org.apache.cordova.CordovaPlugin;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLDecoder;
import java.util.List;

/**
 * The age gate, privacy policy, app settings and app rate dialogs through PelradexSDKCordova, and
 * the support page started by its Intent.
 */
@RunWith(RobolectricTestRunner.class)
public class PelradexDialogsTest {

    private Activity activity;
    private CordovaPlugin plugin;
    private Recorder events;

    @Before
    public void startApp() throws Exception {
        AppHost.startBackend();
        activity = AppHost.startApp().get();
        plugin = AppHost.plugin(activity, "PelradexSDKCordova");
    }

    private void initialise(String options) throws Exception {
        // Each call replaces events, so event numbering starts again with every initialise.
        events = AppHost.execute(plugin, "initialise", "[" + options + "]");
    }

    private void execute(String action, String args) throws Exception {
        AppHost.execute(plugin, action, "[" + args + "]");
    }

    /**
     * The message of the n-th page event with this name.
     */
    private JSONObject event(String name, int n) throws Exception {
        return events.await(name, n).getJSONObject("message");
    }

    private AlertDialog latest(int title) {
        // The lookup is by the localized title text and gives null when no dialog with that title
        // was shown, which the blocking test relies on.
        return latestDialog(activity.getString(title));
    }

    private AlertDialog answerAgeGate(String age) {
        AlertDialog ageGate = latest(R.string.pelradex_age_gate_title);
        ((EditText) shadowOf(ageGate).getView()).setText(age);
        tap(ageGate, AlertDialog.BUTTON_POSITIVE);
        return ageGate;
    }

    @Test
    public void ageGatePassesAtRequiredAgeThenPrivacyPolicyIsAskedStoredAndChanged() throws Exception {
        initialise("{\"withAgeGate\":true,\"ageGateOptions\":{\"shouldBlock\":true,\"requiredAge\":16},\"withPrivacyPolicy\":true}");
        // 16 equals requiredAge, so the gate passes and closes.
        AlertDialog ageGate = answerAgeGate("16");
        assertFalse(ageGate.isShowing());
        JSONObject status = event("AgeGateStatus", 1);
        assertTrue(status.getBoolean("passed"));
        assertEquals("16", status.getString("age"));
        // checkPrivacyPolicy is true because withPrivacyPolicy was set, and the policy dialog
        // follows.
        assertTrue(status.getBoolean("checkPrivacyPolicy"));

        AlertDialog privacyPolicy = latest(R.string.pelradex_privacy_policy_title);
        assertTrue(privacyPolicy.isShowing());
        tap(privacyPolicy, AlertDialog.BUTTON_POSITIVE);
        assertTrue(event("PrivacyPolicyStatus", 1).getBoolean("accepted"));

        // Accepted before: the next start reports it without asking.
        initialise("{\"withPrivacyPolicy\":true}");
        assertTrue(event("PrivacyPolicyStatus", 1).getBoolean("accepted"));
        // assertSame shows that no new policy dialog was made: the latest one is still the one
        // tapped earlier.
        assertSame(privacyPolicy, latest(R.string.pelradex_privacy_policy_title));

        execute("showPrivacyPolicySettings", "{}");
        // Declining from the settings stores a refusal, so the next initialise shows the dialog
        // again.
        tap(latest(R.string.pelradex_privacy_policy_title), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(event("PrivacyPolicyStatus", 2).getBoolean("accepted"));
        initialise("{\"withPrivacyPolicy\":true}");
        assertTrue(latest(R.string.pelradex_privacy_policy_title).isShowing());
    }

    @Test
    public void ageLongerThanAnIntIsCutToThreeDigits() throws Exception {
        initialise("{\"withAgeGate\":true,\"ageGateOptions\":{\"shouldBlock\":false,\"requiredAge\":16}}");
        answerAgeGate("99999999999");
        // Eleven nines go beyond the int range, and the status reports 999.
        assertEquals("999", event("AgeGateStatus", 1).getString("age"));
    }

    @Test
    public void failedAgeGateThatShouldBlockStaysOpen() throws Exception {
        initialise("{\"withAgeGate\":true,\"ageGateOptions\":{\"shouldBlock\":true,\"requiredAge\":16},\"withPrivacyPolicy\":true}");
        // 15 is below 16 and shouldBlock is set, so the gate fails but stays open. Its confirm
        // button is disabled, back is ignored and no policy dialog follows.
        AlertDialog ageGate = answerAgeGate("15");
        JSONObject status = event("AgeGateStatus", 1);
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
        // before counts the popups with this message already shown, so a new popup is seen when
        // the list grows.
        int before = dialogs("Like it?").size();
        execute("showAppRatePopup", "{\"rejectText\":\"No\",\"laterText\":\"Later\",\"message\":\"Like it?\","
                + "\"feedbackUrl\":\"market://details?id=com.zalnelia.games.smileyworld.match\",\"triggerCount\":2,\"laterCount\":3}");
        List<AlertDialog> popups = dialogs("Like it?");
        return popups.size() > before ? popups.get(before) : null;
    }

    @Test
    public void appRatePopupShowsAtTriggerCountAgainAfterLaterCountAndRatingOpensTheStorePage() throws Exception {
        initialise("{}");
        // Traced with triggerCount 2 and laterCount 3: the first call shows nothing and the second
        // shows the popup. After Later, calls three and four show nothing and the fifth shows it
        // again.
        assertNull(appRate());
        tap(appRate(), AlertDialog.BUTTON_NEUTRAL);

        assertNull(appRate());
        assertNull(appRate());
        tap(appRate(), AlertDialog.BUTTON_POSITIVE);
        // Rating opens feedbackUrl with ACTION_VIEW, and after that four more calls show nothing.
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
        // The first call only counts. The second shows the popup, and rejecting it stops it for
        // good.
        appRate();
        tap(appRate(), AlertDialog.BUTTON_NEGATIVE);
        for (int i = 0; i < 4; i++) {
            assertNull(appRate());
        }
    }

    @Test
    public void supportPageLoadsItsUrlWithTheDataParameterAndBackWithoutAPageCloses() throws Exception {
        Intent intent = new Intent(activity, SupportActivity.class)
                .putExtra("webViewUrl", "https://support.example/hc")
                .putExtra("tags", "[\"android\",\"vip\"]");
        // setup takes the activity through create, start and resume, so the WebView has loaded its
        // URL by now.
        SupportActivity support = Robolectric.buildActivity(SupportActivity.class, intent).setup().get();
        // The WebView is read by reflection from the activity's webView field.
        WebView webView = ReflectionHelpers.getField(support, "webView");
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://support.example/hc?data="));
        // The data query value is URL-encoded JSON. 6 is the length of ?data=, so the substring
        // starts just after it; it holds the tags array and the SDK user id.
        JSONObject data = new JSONObject(URLDecoder.decode(url.substring(url.indexOf("?data=") + 6), "UTF-8"));
        assertEquals("vip", data.getJSONArray("tags").getString(1));
        assertEquals(PelradexSDK.getInstance(activity).getPelradexUID(), data.getString("uid"));

        // Built with no Intent extras, so no page is loaded, and back then finishes the activity.
        SupportActivity empty = Robolectric.buildActivity(SupportActivity.class).setup().get();
        empty.onBackPressed();
        assertTrue(empty.isFinishing());
    }
}
