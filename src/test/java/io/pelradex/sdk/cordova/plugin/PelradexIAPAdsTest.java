package io.pelradex.sdk.cordova.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.evernote.android.job.JobManager;
import com.zalnelia.games.smileyworld.match.MainActivity;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.PelradexSDKBase;
import io.pelradex.sdk.config.internal.PelradexConfigManager;
import io.pelradex.sdk.events.EventManager;
import io.pelradex.sdk.events.response.ResponseEvent;
import io.pelradex.sdk.network.NetworkApi;
import io.pelradex.sdk.stub.BackendStub;
import io.pelradex.sdk.utils.IAP.IAPUtil;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * In-app purchases, subscription checks and the more-apps/advertisement answers through PelradexSDKCordova, with
 * the backend stand-in and the real Play Billing Library (whose store never connects here).
 */
@RunWith(RobolectricTestRunner.class)
public class PelradexIAPAdsTest {

    private static final String SKU = "com.zalnelia.games.smileyworld.match.coinpack";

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
            messages.add(pluginResult.getStrMessage());
        }
    }

    private CordovaPlugin plugin;
    private Recorder events;

    @AfterClass
    public static void stopBackend() {
        BackendStub.stop();
    }

    @Before
    public void startApp() throws Exception {
        NetworkApi.productionUrl = BackendStub.start();
        // Each test runs on a fresh Application: the SDK's singletons are made again and init sets up IAP again.
        for (Class<?> singleton : new Class<?>[]{PelradexSDK.class, EventManager.class, PelradexConfigManager.class}) {
            ReflectionHelpers.setStaticField(singleton, "mInstance", null);
        }
        ReflectionHelpers.setStaticField(PelradexSDKBase.class, "sdkComponentsInitialised", false);
        ReflectionHelpers.setStaticField(JobManager.class, "instance", null);
        ReflectionHelpers.setStaticField(IAPUtil.class, "validatedSubscriptions", new HashMap<String, Boolean>());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        CordovaWebView appView = ReflectionHelpers.getField(activity, "appView");
        plugin = appView.getPluginManager().getPlugin("PelradexSDKCordova");
        events = new Recorder();
        plugin.execute("initialise", new JSONArray("[{}]"), events);
    }

    @After
    public void resetLibrary() {
        setGoogleIAPLibrary("NONE");
    }

    private static void setGoogleIAPLibrary(String name) {
        ReflectionHelpers.setStaticField(IAPUtil.class, "iapLibrary", ReflectionHelpers.callStaticMethod(
                ReflectionHelpers.loadClass(IAPUtil.class.getClassLoader(), IAPUtil.class.getName() + "$GoogleIAPLibrary"),
                "valueOf", ReflectionHelpers.ClassParameter.from(String.class, name)));
    }

    private void trackEvent(String eventName, String parameters) throws Exception {
        plugin.execute("trackEvent", new JSONArray("[{eventName:'" + eventName + "',parameters:" + parameters + "}]"), new Recorder());
    }

    /**
     * The page events so far, as "name message".
     */
    private List<String> pageEvents() throws Exception {
        List<String> result = new ArrayList<>();
        for (String message : events.messages) {
            JSONObject event = new JSONObject(message);
            result.add(event.getString("name") + " " + event.getString("message"));
        }
        return result;
    }

    /**
     * Idles the main looper until the page has this many events of this name (up to 10 s).
     */
    private void awaitPageEvents(String name, int count) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (pageEvents().stream().filter(e -> e.startsWith(name + " ")).count() >= count) {
                return;
            }
        }
        throw new AssertionError(count + " x " + name + " did not arrive; events: " + events.messages);
    }

    /**
     * The events of these names the stand-in received, waiting until there are this many (up to 10 s).
     */
    private static List<JSONObject> awaitReceived(int count, String... names) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject event : BackendStub.getReceivedEvents()) {
                if (List.of(names).contains(event.getString("name"))) {
                    found.add(event);
                }
            }
            if (found.size() >= count || System.currentTimeMillis() > end) {
                return found;
            }
        }
    }

    /**
     * An answer as the backend sends it, through the SDK's own response path.
     */
    private static void processAnswer(String envelope) {
        PelradexSDK.getInstance(RuntimeEnvironment.getApplication()).processResponseEvent(ResponseEvent.Build(envelope), envelope);
    }

    @Test
    public void purchaseWhileTheStoreIsUnreachableGoesWithoutStorePriceAndARepeatAsDuplicate() throws Exception {
        // init started the Play Billing Library with the config's IAP key; its store never connects here.
        assertNotNull(IAPUtil.billingClient);
        assertFalse(IAPUtil.billingClient.isReady());

        String purchase = "{skuId:'" + SKU + "',transactionId:'GPA.1234-5678',token:'token-1'}";
        trackEvent("iapPurchased", purchase);
        trackEvent("iapPurchased", purchase);

        // Without a set-up library the code sends the purchase as it came, without the store's price data.
        assertEquals(2, awaitReceived(2, "iapPurchased", "iapPurchasedDuplicate").size());
        List<JSONObject> purchases = awaitReceived(1, "iapPurchased");
        assertEquals(1, purchases.size());
        JSONObject data = purchases.get(0).getJSONObject("data");
        assertEquals("token-1", data.getString("token"));
        assertFalse(data.has("localPrice") || data.has("rawPrice"));
        assertEquals(1, awaitReceived(1, "iapPurchasedDuplicate").size());
        // No store confirmed the token: the backend answers both as not valid.
        awaitPageEvents("IAPInvalid", 2);
        assertFalse(pageEvents().stream().anyMatch(e -> e.startsWith("IAPValid")));
    }

    @Test
    public void purchaseOnTheBillingLibraryPathIsHeldBackWhenTheStoreQueryFails() throws Exception {
        // The Billing Library path, chosen once a store connection succeeded, with the store gone: its price query
        // fails and the code sends nothing for the purchase.
        setGoogleIAPLibrary("BILLING_LIBRARY");
        trackEvent("iapPurchased", "{skuId:'" + SKU + "',transactionId:'GPA.1234-9999',token:'token-2'}");
        trackEvent("levelComplete", "{level:3}");

        assertEquals(1, awaitReceived(1, "levelComplete").size());
        Thread.sleep(500);
        assertTrue(awaitReceived(0, "iapPurchased", "iapPurchasedNoToken", "iapPurchasedDuplicate").isEmpty());
    }

    @Test
    public void subscriptionCheckAndIapAnswersGiveValidInvalidAndServerError() throws Exception {
        Context context = RuntimeEnvironment.getApplication();

        // The stand-in's answer to a check is never valid.
        IAPUtil.validateSubscription(context, "vip_monthly", "GPA.7", "token-7");
        JSONObject check = awaitReceived(1, "validateSubscription").get(0).getJSONObject("data");
        assertEquals("vip_monthly", check.getString("skuId"));
        assertEquals("GPA.7", check.getString("transactionId"));
        awaitPageEvents("IAPInvalid", 1);

        // A valid answer; the subscription is then known valid without asking the backend again.
        processAnswer("{name:'validateSubscription',type:'iap',action:'validate',data:{valid:true,isSubscription:true,skuId:'vip_monthly'}}");
        awaitPageEvents("IAPValid", 1);
        IAPUtil.validateSubscription(context, "vip_monthly", "GPA.7", "token-7");
        awaitPageEvents("IAPValid", 2);
        assertEquals(1, awaitReceived(1, "validateSubscription").size());

        processAnswer("{name:'validateSubscription',type:'iap',action:'error',data:{}}");
        awaitPageEvents("IAPServerError", 1);
    }

    @Test
    public void moreAppsAndAdvertisementAnswersGiveTheAdEvents() throws Exception {
        processAnswer("{name:'initSDK',type:'advertisement',action:'init',data:{}}");
        processAnswer("{name:'moreApps',type:'moreapps',action:'available',data:{campaignName:'puzzle'}}");
        processAnswer("{name:'moreApps',type:'moreapps',action:'notavailable',data:{campaignName:'racing'}}");
        processAnswer("{name:'moreApps',type:'moreapps',action:'start',data:{campaignName:'puzzle'}}");
        processAnswer("{name:'moreApps',type:'moreapps',action:'finished',data:{campaignName:'puzzle'}}");
        processAnswer("{name:'levelComplete',type:'advertisement',action:'trigger',data:{}}");

        List<String> ads = pageEvents();
        ads.removeIf(e -> !e.startsWith("Ad"));
        assertEquals(List.of("AdsInitialized {}", "AdAvailable puzzle", "AdNotAvailable racing", "AdStart puzzle",
                "AdFinished puzzle", "AdTrigger {}"), ads);
    }
}
