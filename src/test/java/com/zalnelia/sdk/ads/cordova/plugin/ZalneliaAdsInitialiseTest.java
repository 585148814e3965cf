/*
 * Drives the plugin's initialise action the way the page does and checks both what the page
 * receives and what the SDK holds afterwards. Each test gets a new activity and plugin handle from
 * startApp. The initialise helper sends the settings, waits for exactly one kept-open OK result
 * and returns its status map. Two tests replace the shared config provider's local source with an
 * anonymous subclass and restore the saved source in a finally block, because later tests reuse
 * that provider.
 */
package com.zalnelia.sdk.ads.cordova.plugin;

import static com.zalnelia.games.smileyworld.match.AppHost.execute;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zalnelia.games.smileyworld.match.AppHost;
import com.zalnelia.games.smileyworld.match.AppHost.Recorder;
import com.zalnelia.games.smileyworld.match.MainActivity;
import com.zalnelia.sdk.ads.ZalneliaAds;
import com.zalnelia.sdk.ads.config.ZalneliaSDKConfigLocalSource;
import com.zalnelia.sdk.ads.config.ZalneliaSDKConfigProvider;
import com.zalnelia.sdk.ads.config.models.AdNetwork;
import com.zalnelia.sdk.ads.config.models.BannerAdConfig;
import com.zalnelia.sdk.ads.config.models.InterstitialAdConfig;
import com.zalnelia.sdk.ads.config.models.RewardedVideoAdConfig;
import com.zalnelia.sdk.ads.config.models.ZalneliaSDKConfig;
import com.zalnelia.sdk.ads.internal.SDKDependencyProvider;
import com.zalnelia.sdk.ads.utils.file.FileUtils;
import com.zalnelia.sdk.ads.utils.settings.Settings;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * ZalneliaAdsCordova "initialise" as the page calls it. The SDK's singletons are static and outlive each test's
 * activity; each test starts from an uninitialised module (InternalZalneliaAds.mInstance), while
 * SDKDependencyProvider keeps what it built once. The remote config host (.example) never answers here, so every
 * initialisation reads the bundled sdk_config.json.
 */
@RunWith(RobolectricTestRunner.class)
public class ZalneliaAdsInitialiseTest {

    private MainActivity activity;
    private CordovaPlugin plugin;

    @Before
    public void startApp() {
        // A new activity is started for every test, while the SDK singletons it talks to carry
        // over from earlier tests.
        activity = AppHost.startApp().get();
        plugin = AppHost.plugin(activity, "ZalneliaAdsCordova");
    }

    /**
     * Calls initialise and returns the one InitializationCompleted event's message (network name -> status).
     */
    private JSONObject initialise(String settings) throws Exception {
        // The settings object becomes the only element of the argument array, so initialise("{}")
        // sends "[{}]".
        Recorder callback = execute(plugin, "initialise", "[" + settings + "]");
        AppHost.await(() -> !callback.results.isEmpty());
        // After the first result, a second result gets a bounded chance to arrive, so the
        // single-result check below also catches a duplicate event.
        AppHost.idleUntil(() -> callback.results.size() > 1, 200);
        assertEquals(1, callback.results.size());
        PluginResult result = callback.results.get(0);
        // getStatus returns an int, so the expected enum is compared by its ordinal.
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        // The callback must stay open because later ad events are delivered through the same
        // callback; in Cordova, keepCallback false releases it.
        assertTrue(result.getKeepCallback());
        // The result string is a JSON event holding a name and a message; only the message map
        // goes back to the caller.
        JSONObject event = new JSONObject(result.getStrMessage());
        assertEquals("InitializationCompleted", event.getString("name"));
        return event.getJSONObject("message");
    }

    @Test
    public void initialiseReportsEachConfiguredNetwork() throws Exception {
        JSONObject statuses = initialise("{\"isCOPPACompliant\":true,\"isTestModeEnabled\":true,\"withUserConsent\":true}");

        assertEquals("READY", statuses.getJSONObject("IMPROVE_DIGITAL").getString("state"));
        // The bundled config yields two network entries, and IMPROVE_DIGITAL is one of them.
        assertEquals(2, statuses.length());
        assertTrue(ZalneliaAds.isInitialized());
        // The plugin's COPPA flag reaches the module's settings, and so the advertising id is withheld.
        assertTrue(ZalneliaAds.getSettings().isCOPPACompliant());
        // An id is written and then read back as empty, so the withholding happens in the device
        // info itself, not only when requests are built.
        SDKDependencyProvider.getDeviceInfo().setAdvertisingId("ifa-1");
        assertEquals("", SDKDependencyProvider.getDeviceInfo().getAdvertisingId());
    }

    @Test
    public void bundledConfigGivesEachAdKindWhenTheRemoteOneCannotBeHad() throws Exception {
        // Even an empty settings object is enough to load and keep the config.
        initialise("{}");
        ZalneliaSDKConfig config = SDKDependencyProvider.getZalneliaSDKConfigProvider().getZalneliaSDKConfig();

        // The values 30, 10 and network ids 1 then 2 come from the bundled sdk_config.json; the
        // source order matters because the sources are read by index.
        assertEquals(30, config.getBannerRefreshRate());
        assertTrue(config.getAdConfigByAdUnitId("zalnelia-banner") instanceof BannerAdConfig);
        assertTrue(config.getAdConfigByAdUnitId("zalnelia-interstitial") instanceof InterstitialAdConfig);
        RewardedVideoAdConfig rewarded = (RewardedVideoAdConfig) config.getAdConfigByAdUnitId("zalnelia-rewarded");
        assertEquals(10, rewarded.getRewardedValue());
        assertEquals(1, rewarded.getAdSources().get(0).getNetworkId());
        assertEquals(2, rewarded.getAdSources().get(1).getNetworkId());
    }

    @Test
    public void bundledConfigFileIsReadWithItsLineBreaks() throws Exception {
        // The relative path resolves against the test's working directory; comparing the whole
        // text fails if the asset reader drops or changes any line breaks.
        assertEquals(new String(Files.readAllBytes(Paths.get("src/main/assets/sdk_config.json")), StandardCharsets.UTF_8),
                FileUtils.readFileAsString(activity, "sdk_config.json"));
    }

    @Test
    public void failedInitialisationIsReportedAndTheNextInitialiseStartsAgain() throws Exception {
        // Building the provider now makes the provider fetched below the same instance that
        // initialise will use, since it is kept once built.
        SDKDependencyProvider.initialize(activity, new Settings());
        ZalneliaSDKConfigProvider provider = SDKDependencyProvider.getZalneliaSDKConfigProvider();
        // The real local source is kept so that the finally block can put it back.
        ZalneliaSDKConfigLocalSource bundled = provider.zalneliaSDKConfigLocalSource;
        // A bundled config that cannot be parsed, while the remote one cannot be had.
        provider.zalneliaSDKConfigLocalSource = new ZalneliaSDKConfigLocalSource(bundled.gson, bundled.defaultSDKConfigFileName) {
            @Override
            public ZalneliaSDKConfig loadSDKConfig(Context context) {
                // The JSON is cut off after the opening bracket, so Gson throws while parsing and
                // initialisation fails.
                return gson.fromJson("{\"adNetworks\": [", ZalneliaSDKConfig.class);
            }
        };
        try {
            // A failed start is still reported as InitializationCompleted, but its status map is
            // empty.
            assertEquals(0, initialise("{}").length());
            assertFalse(ZalneliaAds.isInitialized());
        } finally {
            // The source is restored even if an assertion fails, so later tests read the real
            // file.
            provider.zalneliaSDKConfigLocalSource = bundled;
        }

        // A second initialise with the restored source succeeds, which shows the failure left
        // nothing that blocks a retry.
        assertTrue(initialise("{}").has("IMPROVE_DIGITAL"));
        assertTrue(ZalneliaAds.isInitialized());
    }

    @Test
    public void unknownNetworkNameIsSkippedAndInitialisationStillCompletes() throws Exception {
        // Before the module exists, a null context only logs.
        ZalneliaAds.initialize(null, null, null);
        SDKDependencyProvider.initialize(activity, new Settings());
        ZalneliaSDKConfigProvider provider = SDKDependencyProvider.getZalneliaSDKConfigProvider();
        ZalneliaSDKConfigLocalSource bundled = provider.zalneliaSDKConfigLocalSource;
        // A one-element array lets the anonymous subclass hand the parsed config out to the test.
        ZalneliaSDKConfig[] loaded = new ZalneliaSDKConfig[1];
        provider.zalneliaSDKConfigLocalSource = new ZalneliaSDKConfigLocalSource(bundled.gson, bundled.defaultSDKConfigFileName) {
            @Override
            public ZalneliaSDKConfig loadSDKConfig(Context context) {
                loaded[0] = super.loadSDKConfig(context);
                // An extra network with id 3 is appended to the parsed list under a name the SDK
                // does not map.
                loaded[0].adNetworks.add(gson.fromJson("{\"id\":3,\"name\":\"UnityAds\",\"isThirdParty\":true}", AdNetwork.class));
                return loaded[0];
            }
        };
        try {
            JSONObject statuses = initialise("{}");
            // The unmapped name comes back as null; the network is left out, and the two known
            // entries are still reported.
            assertNull(loaded[0].getAdNetworkById(3).getName());
            assertEquals(2, statuses.length());
            assertTrue(statuses.has("IMPROVE_DIGITAL"));
        } finally {
            provider.zalneliaSDKConfigLocalSource = bundled;
        }
    }
}
