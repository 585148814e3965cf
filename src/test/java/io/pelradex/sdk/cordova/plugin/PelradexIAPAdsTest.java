/*
 * Drives the PelradexSDKCordova plugin through purchases, subscription checks and injected IAP,
 * more-apps and advertisement answers. Each test checks both what the test backend received and
 * which events the plugin passed back. Every test starts a fresh backend and app and runs
 * initialise, whose Recorder collects the plugin's events for the whole test. IAPUtil keeps its
 * billing client and chosen library in static fields, so a test may switch the library by
 * reflection, and the After method sets it back to NONE.
 */
package io.pelradex.sdk.cordova.plugin;

import static com.zalnelia.games.smileyworld.match.AppHost.awaitReceived;
import static com.zalnelia.games.smileyworld.match.AppHost.execute;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zalnelia.games.smileyworld.match.AppHost;
import com.zalnelia.games.smileyworld.match.AppHost.Recorder;

import io.pelradex.sdk.utils.IAP.IAPUtil;

import org.apache.cordova.CordovaPlugin;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * In-app purchases, subscription checks and the more-apps/advertisement answers through PelradexSDKCordova, with
 * the backend stand-in and the real Play Billing Library (whose store never connects here).
 */
@RunWith(RobolectricTestRunner.class)
public class PelradexIAPAdsTest {

    private static final String SKU = "com.zalnelia.games.smileyworld.match.coinpack";

    private CordovaPlugin plugin;
    private Recorder events;

    @Before
    public void startApp() throws Exception {
        AppHost.startBackend();
        plugin = AppHost.plugin(AppHost.startApp().get(), "PelradexSDKCordova");
        // The Recorder returned for initialise keeps collecting the plugin's events for the rest
        // of the test, including those raised by answers injected later.
        events = execute(plugin, "initialise", "[{}]");
    }

    @After
    public void resetLibrary() {
        // iapLibrary is static, so without this reset one test's BILLING_LIBRARY choice would
        // carry into the tests run after it.
        setGoogleIAPLibrary("NONE");
    }

    private static void setGoogleIAPLibrary(String name) {
        // Loads the nested GoogleIAPLibrary enum and resolves the constant with its static
        // valueOf. It then writes that constant into IAPUtil's private static iapLibrary. A name
        // that is not one of the constants makes valueOf throw.
        ReflectionHelpers.setStaticField(IAPUtil.class, "iapLibrary", ReflectionHelpers.callStaticMethod(
                ReflectionHelpers.loadClass(IAPUtil.class.getClassLoader(), IAPUtil.class.getName() + "$GoogleIAPLibrary"),
                "valueOf", ReflectionHelpers.ClassParameter.from(String.class, name)));
    }

    private void trackEvent(String eventName, String parameters) throws Exception {
        // The args are one JSON object inside an array, written with single quotes and unquoted
        // keys, which org.json's lenient parser accepts. parameters is spliced in as it stands, so
        // it must itself be an object literal.
        execute(plugin, "trackEvent", "[{eventName:'" + eventName + "',parameters:" + parameters + "}]");
    }

    @Test
    public void purchaseWhileTheStoreIsUnreachableGoesWithoutStorePriceAndARepeatAsDuplicate() throws Exception {
        // init started the Play Billing Library with the config's IAP key; its store never connects here.
        assertNotNull(IAPUtil.billingClient);
        // A client that exists but is not ready means setup ran but no store connection finished.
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
        events.await("IAPInvalid", 2);
        assertTrue(events.events("IAPValid").isEmpty());
    }

    @Test
    public void purchaseOnTheBillingLibraryPathIsHeldBackWhenTheStoreQueryFails() throws Exception {
        // The Billing Library path, chosen once a store connection succeeded, with the store gone: its price query
        // fails and the code sends nothing for the purchase.
        setGoogleIAPLibrary("BILLING_LIBRARY");
        trackEvent("iapPurchased", "{skuId:'" + SKU + "',transactionId:'GPA.1234-9999',token:'token-2'}");
        // levelComplete is tracked after the purchase as a marker. Once the backend has it, the
        // purchase has been through the code, and the sleep gives the failing store query time to
        // end before the test checks that no event of the three purchase names arrived.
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
        events.await("IAPInvalid", 1);

        // A valid answer; the subscription is then known valid without asking the backend again.
        AppHost.processAnswer("{name:'validateSubscription',type:'iap',action:'validate',data:{valid:true,isSubscription:true,skuId:'vip_monthly'}}");
        events.await("IAPValid", 1);
        IAPUtil.validateSubscription(context, "vip_monthly", "GPA.7", "token-7");
        events.await("IAPValid", 2);
        // Still one validateSubscription received: the second check was answered from what the
        // valid answer stored, which gave the second IAPValid.
        assertEquals(1, awaitReceived(1, "validateSubscription").size());

        // An answer with action error and empty data gives IAPServerError rather than a valid or
        // invalid event.
        AppHost.processAnswer("{name:'validateSubscription',type:'iap',action:'error',data:{}}");
        events.await("IAPServerError", 1);
    }

    @Test
    public void iapAnswerIsReadOnADeviceInTurkish() throws Exception {
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            AppHost.processAnswer("{name:'validateSubscription',type:'IAP',action:'validate',data:{valid:true,skuId:'vip_monthly'}}");
            events.await("IAPValid", 1);
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void moreAppsAndAdvertisementAnswersGiveTheAdEvents() throws Exception {
        AppHost.processAnswer("{name:'initSDK',type:'advertisement',action:'init',data:{}}");
        AppHost.processAnswer("{name:'moreApps',type:'moreapps',action:'available',data:{campaignName:'puzzle'}}");
        AppHost.processAnswer("{name:'moreApps',type:'moreapps',action:'notavailable',data:{campaignName:'racing'}}");
        AppHost.processAnswer("{name:'moreApps',type:'moreapps',action:'start',data:{campaignName:'puzzle'}}");
        AppHost.processAnswer("{name:'moreApps',type:'moreapps',action:'finished',data:{campaignName:'puzzle'}}");
        // Each answer gives one Ad event. The advertisement answers carry their empty data as the
        // message, and the more-apps ones carry their campaignName.
        AppHost.processAnswer("{name:'levelComplete',type:'advertisement',action:'trigger',data:{}}");

        List<String> ads = new ArrayList<>();
        // events() lists events in arrival order, and keeping only names that start with Ad drops
        // every other event the plugin sent.
        for (JSONObject event : events.events()) {
            if (event.getString("name").startsWith("Ad")) {
                ads.add(event.getString("name") + " " + event.get("message"));
            }
        }
        // The order follows the processAnswer calls, and AdsInitialized and AdTrigger show {}
        // because their message is the empty data object.
        assertEquals(List.of("AdsInitialized {}", "AdAvailable puzzle", "AdNotAvailable racing", "AdStart puzzle",
                "AdFinished puzzle", "AdTrigger {}"), ads);
    }
}
