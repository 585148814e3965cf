/*
 * Turns in-app purchase reports into tracked analytics events. The store is chosen when initIAP
 * runs. For Google Play, the code starts one of two billing back ends: the IabHelper service path
 * (AIDL) or the Billing Library client, depending on which classes can be loaded. When a purchase
 * is reported through processIapPurchaseEvent, the event data is copied and the local price and
 * currency are looked up for the SKU. The result goes through checkAndSendIAPEvent, which handles
 * missing tokens, duplicates and promotion counts before calling PelradexSDK.trackEvent. All state
 * is static and shared across callback threads: store, iapLibrary, isInitialised, the helper or
 * client, the queue of purchases waiting for SKU lookups, and the cache of validated
 * subscriptions. initIAP must run first; otherwise lookups return "[]" and purchases are sent
 * without price data.
 */
package io.pelradex.sdk.utils.IAP;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.gson.JsonElement;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.config.internal.PelradexConfigManager;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.events.EventManager;
import io.pelradex.sdk.events.internal.IAPEvent;
import io.pelradex.sdk.gamedata.promotions.PromotionsManager;
import io.pelradex.sdk.models.iap.IAPProduct;
import io.pelradex.sdk.utils.IAP.google.IabHelper;
import io.pelradex.sdk.utils.IAP.google.IabResult;
import io.pelradex.sdk.utils.IAP.google.Inventory;
import io.pelradex.sdk.utils.IAP.google.SkuDetails;
import io.pelradex.sdk.utils.device.DeviceUtil;
import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static-only utility; every field below is process-wide and is written from billing setup and
 * query callbacks as well as from callers.
 */
public class IAPUtil {
    /**
     * Created only on the AIDL path of initGoogleIAP; it stays null when the Billing Library path
     * or no library is used. Its service is queried directly by getGooglePlayIapDetails, and its
     * inventory query is used for purchases.
     */
    public static IabHelper mHelper;
    /**
     * Selects the purchase and lookup route. AIDL is set before setup finishes, so it stays AIDL
     * even if that setup fails; BILLING_LIBRARY is set only after a successful connection;
     * otherwise the value stays NONE.
     */
    private static GoogleIAPLibrary iapLibrary = GoogleIAPLibrary.NONE;
    /**
     * Set by initIAP to the raw platform string; a null value is treated as GooglePlay everywhere
     * it is read.
     */
    public static String store; // Used to define the store i.e. GooglePlay or Amazon
    /**
     * Becomes true only inside a setup callback that reports success. It also makes later
     * initGoogleIAP calls return early, so the billing back end is started at most once after
     * success.
     */
    private static boolean isInitialised = false;
    /**
     * Built on the Billing Library path even if the connection then fails, so a non-null value
     * does not mean it is usable; check iapLibrary and isInitialised instead.
     */
    public static BillingClient billingClient;

    /**
     * A map of skus to the custom data of purchase events that are waiting
     * for the AIDL SKU details query to finish
     */
    private static final HashMap<String, List<HashMap<String, String>>> queuedIAPPurchasedSkus = new HashMap<>();

    /*
    A map of validated subscriptions
     */
    private static HashMap<String, Boolean> validatedSubscriptions = new HashMap<>();

    /**
     * Final gate for every purchase event. It is synchronized so that the duplicate check and the
     * add to the recent-events cache happen as one step across billing callback threads. Order:
     * reject if there is no token, reject if it is a duplicate, update the promotion, cache the
     * event, then track it. Rejected events are still tracked under another name, but they are not
     * cached and do not touch promotions.
     */
    private static synchronized void checkAndSendIAPEvent(Event event,Context context){

        String skuId = event.getCustomDataAsString("skuId");
        String transactionId = event.getCustomDataAsString("transactionId");
        String token = null;
        if(event.customData.has("token")){
            token = event.getCustomDataAsString("token");
        }

        // Both a missing key and an empty string count as no token. The event is renamed to
        // iapPurchasedNoToken and sent as-is, so it can never be matched as a duplicate later.
        if(token == null || token.equals("")){
            LoggingUtil.w("PelradexSDK IAP: IAP Purchased is missing the token! Canceling sending the original event! Sending a NO TOKEN event!");
            event.setName("iapPurchasedNoToken");
            PelradexSDK.getInstance(context).trackEvent(event, null);
            return;
        }

        //FIRST Check if the event already exists in the cache.
        ArrayList<Event> recentEvents = EventManager.getInstance(context).getRecentIAPEvents().list;
        for (int i = 0; i < recentEvents.size(); i++) {
            String eventSkuId = recentEvents.get(i).getCustomDataAsString("skuId");
            String eventTransactionId = recentEvents.get(i).getCustomDataAsString("transactionId");

            // A duplicate needs all three to match: skuId, transactionId and token. For example,
            // an event with sku "gems", transaction "T1" and token "abc" matches a cached
            // "gems"/"T1"/"abc", but not a cached "gems"/"T1"/"xyz", which is sent as a new
            // purchase.
            if(skuId.equals(eventSkuId) && transactionId.equals(eventTransactionId) && recentEvents.get(i).customData.has("token") && token.equals( recentEvents.get(i).getCustomDataAsString("token"))){
                //DUPLICATE!! Send it under the duplicate event name instead
                LoggingUtil.w("PelradexSDK IAP: IAP Purchased event already sent! Removing duplicate! Creating duplicate event for tracking!");
                event.setName("iapPurchasedDuplicate");
                PelradexSDK.getInstance(context).trackEvent(event, null);
                return;
            }
        }

        //LASTLY check if it's a promotion purchase and update the promotion accordingly.
        if(PromotionsManager.getInstance(context).getPackagePromotionObject(skuId) != null){
            // For a SKU that has a package promotion, the purchase count goes up by one (for
            // example 2 becomes 3). The new count is in place before sendBoughtPromotion is called
            // for the SKU.
            int amountPurchased = PromotionsManager.getInstance(context).getPackagePromotionObject(skuId).getAmountPurchased();
            PromotionsManager.getInstance(context).getPackagePromotionObject(skuId).setAmountPurchased(amountPurchased + 1);

            PromotionsManager.getInstance(context).sendBoughtPromotion(skuId);
        }
        
        // Caching before tracking means that any later event with the same sku, transaction and
        // token is turned into iapPurchasedDuplicate by the loop above.
        EventManager.getInstance(context).getRecentIAPEvents().add(event);
        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    /**
     * Returns an empty string whatever the arguments are, unlike the Google variant, which returns
     * "[]" when it has nothing.
     */
    public static String getAmazonIapDetails(Context context, ArrayList<String> SKU) {
        return "";
    }

    /**
     * Returns a JSON array of IAPProduct entries (skuId, price, currency) for in-app SKUs only. It
     * returns "[]" when setup has not succeeded, when the list is null, or when the AIDL bundle
     * has no DETAILS_LIST. On the Billing Library path it blocks the calling thread until the
     * query callback answers.
     */
    public static String getGooglePlayIapDetails(Context context, ArrayList<String> SKU) {

        if (!isInitialised) {
            LoggingUtil.e("PelradexSDK IAP: PelradexSDK could not retrieve localPrice and localCurrency because IAP was not initialised properly. If you're using Google in-app purchases then please make sure that you fill in the googleIAPKey in the defaultGameConfig.json");
            return "[]";
        }
        if (SKU == null) {
            LoggingUtil.e("PelradexSDK IAP: PelradexSDK could not retrieve localPrice and localCurrency because SKU list was null.");
            return "[]";
        }

        ArrayList<IAPProduct> iapProducts = new ArrayList<IAPProduct>();

        try {
            // The iapLibrary set during init decides which API answers. With NONE, neither branch
            // runs and an empty array is returned.
            if (iapLibrary == GoogleIAPLibrary.AIDL) {

                // launch the related SkuDetails query
                Bundle querySkus = new Bundle();
                querySkus.putStringArrayList("ITEM_ID_LIST", SKU);
                // Synchronous call into the AIDL billing service for the "inapp" item type;
                // subscription SKUs are not requested here.
                Bundle skuDetails = mHelper.mService.getSkuDetails(3, context.getPackageName(), "inapp", querySkus);

                // A successful reply carries DETAILS_LIST, with one JSON string per SKU that was
                // found. SKUs that are not found simply do not appear, so the result can be
                // shorter than the input list.
                if (skuDetails.containsKey("DETAILS_LIST")) {

                    // loop through the list of SKUs
                    ArrayList<String> responseList
                            = skuDetails.getStringArrayList("DETAILS_LIST");

                    if (responseList != null) {

                        for (String thisResponse : responseList) {
                            // Parsing can throw JSONException. The catch below then ends the loop,
                            // and only the products added before that point are returned.
                            SkuDetails sku = new SkuDetails("inapp", thisResponse);
                            IAPProduct iapProduct = new IAPProduct();

                            iapProduct.skuId = sku.getSku();
                            iapProduct.price = sku.getPrice();
                            iapProduct.currency = sku.getPriceCurrencyCode();

                            iapProducts.add(iapProduct);
                        }
                    }
                } else {
                    // No details list: the bundle's response code tells a service error (non-zero)
                    // apart from an empty but otherwise successful reply.
                    int response = mHelper.getResponseCodeFromBundle(skuDetails);
                    if (response != 0) {
                        LoggingUtil.d("PelradexSDK IAP: getSkuDetails() failed: " + IabHelper.getResponseDesc(response));
                    } else {
                        LoggingUtil.d("PelradexSDK IAP: getSkuDetails() returned a bundle with neither an error nor a detail list.");
                    }
                    return "[]";
                }

            } else if (iapLibrary == GoogleIAPLibrary.BILLING_LIBRARY) {
                // blockingSingle waits for exactly one emitted list. getIapDetailsAsync always
                // emits one (empty when the client is null or the query fails), so the wait ends
                // once the Billing Library calls back.
                ArrayList<IAPProduct> arrayList = getIapDetailsAsync(billingClient, SKU).subscribeOn(Schedulers.newThread()).blockingSingle();
                iapProducts.addAll(arrayList);
            }
        } catch (JSONException | RuntimeException | Error | RemoteException e) {
            LoggingUtil.d("PelradexSDK IAP: getSkuDetails() failed: \n" + e.getMessage());
        }

        // Serialized with the SDK's Gson instance; an empty list becomes "[]".
        return PelradexSDK.getInstance(context).getGson().toJson(iapProducts);
    }

    /**
     * Cold Observable that emits one list and then completes, once per subscription. It queries
     * INAPP details through the given client and maps each result to an IAPProduct. A null client,
     * a non-OK response code or a null details list all produce an empty list rather than an
     * error.
     */
    public static Observable<ArrayList<IAPProduct>> getIapDetailsAsync(final BillingClient billingClient, final ArrayList<String> skuIds) {
        return Observable.create(new ObservableOnSubscribe<ArrayList<IAPProduct>>() {

            @Override
            public void subscribe(final ObservableEmitter<ArrayList<IAPProduct>> observableEmitter) {

                final ArrayList<IAPProduct> iapProducts = new ArrayList<IAPProduct>();

                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuIds).setType(BillingClient.SkuType.INAPP);

                // Emitting an empty list here, instead of erroring or staying silent, keeps
                // blockingSingle callers from throwing or waiting forever when no client exists.
                if (billingClient == null) {
                    observableEmitter.onNext(iapProducts);
                    observableEmitter.onComplete();
                    return;
                }

                billingClient.querySkuDetailsAsync(params.build(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult billingResult,
                                                             List<com.android.billingclient.api.SkuDetails> skuDetailsList) {
                                // Process the result.
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                                    for (com.android.billingclient.api.SkuDetails thisProduct : skuDetailsList) {
                                        IAPProduct iapProduct = new IAPProduct();

                                        iapProduct.skuId = thisProduct.getSku();
                                        iapProduct.price = thisProduct.getPrice();
                                        iapProduct.currency = thisProduct.getPriceCurrencyCode();

                                        iapProducts.add(iapProduct);
                                    }
                                }
                                // Runs for both success and failure responses, so subscribers
                                // always receive exactly one item from this callback.
                                observableEmitter.onNext(iapProducts);
                                observableEmitter.onComplete();
                            }
                        });

            }
        });

    }

    /**
     * Chooses the Google back end by class presence: the AIDL service stub is checked first, then
     * BillingClient. Setup is asynchronous, and isInitialised turns true only in the success
     * callback. The trailing error log is reached only when starting a back end throws (Error for
     * AIDL; Exception or Error for the Billing Library).
     */
    private static void initGoogleIAP(final Context context) {

        String key = PelradexConfigManager.getInstance(context).googleServices.IAPKey;

        // A call made after a successful setup also ends here and logs this message; the existing
        // helper or client is left as it is.
        if (context == null || key == null || key.length() <= 0 || isInitialised){
            LoggingUtil.e("PelradexSDK IAP: Could not initialise Google in-app purchases library. If you're using Google in-app purchases please make sure that you fill in the googleIAPKey in the defaultGameConfig.json");
            return;
        }

        if (DeviceUtil.isClass("com.android.vending.billing.IInAppBillingService$Stub")) {
            //Start AIDL IAP Lib
            try {
                // Set before setup completes. Purchases that arrive while setup is pending, or
                // after it fails, still take the AIDL route, where the isInitialised guard sends
                // them without price data.
                iapLibrary = GoogleIAPLibrary.AIDL;

                mHelper = new IabHelper(context, key);

                mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    public void onIabSetupFinished(IabResult result) {

                        if (!result.isSuccess()) {
                            LoggingUtil.d("PelradexSDK IAP: Problem setting up In-app Billing: " + result);
                        } else {
                            LoggingUtil.d("PelradexSDK IAP: In-app Billing with AIDL is fully set up!");
                            isInitialised = true;
                        }
                    }
                });
                // Returning here skips the trailing not-initialised log; success or failure is
                // reported only by the setup callback.
                return;
            } catch (Error e) {
                e.printStackTrace();
            }

        } else if (DeviceUtil.isClass("com.android.billingclient.api.BillingClient")) {
            //Start BILLING LIB
            try {
                // The purchases-updated listener is empty. This client only looks up SKU details;
                // purchases themselves reach the code through processIapPurchaseEvent.
                billingClient = BillingClient.newBuilder(context)
                        .enablePendingPurchases()
                        .setListener(new PurchasesUpdatedListener() {
                            @Override
                            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                            }
                        })
                        .build();

                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        String message = "PelradexSDK IAP: Failed to initialize Billing Library";
                        // Only an OK result sets both flags. On any other code, iapLibrary stays
                        // NONE, so later purchases take the no-info path and detail lookups return
                        // "[]".
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            isInitialised = true;
                            iapLibrary = GoogleIAPLibrary.BILLING_LIBRARY;
                            message = "PelradexSDK IAP: In-app Billing with Billing Library is fully set up!";
                        }
                        LoggingUtil.d(message);
                    }

                    @Override
                    public void onBillingServiceDisconnected() {

                    }
                });
                return;
            } catch (Exception | Error e) {
                e.printStackTrace();
            }

        }else{
            // Neither billing class is on the classpath; iapLibrary stays NONE.
            LoggingUtil.e("PelradexSDK IAP: Could not initialise Google in-app purchases library. No IAP library found. Please either use AIDL or the Billing Library");
            return;
        }

        //If we reach here it's not initialized
        LoggingUtil.e("PelradexSDK IAP: Could not initialise Google in-app purchases library.");

    }

    /**
     * store is recorded before the platform check, so any value, even one that is not recognised,
     * decides the routing in processIapPurchaseEvent. A null value or "GooglePlay" starts Google
     * billing; "Amazon" and any other value start nothing.
     */
    public static void initIAP(Context context, String iapPlatform){
        store = iapPlatform;
        if(iapPlatform == null || iapPlatform.equals("GooglePlay")){
            initGoogleIAP(context);
        }else if(iapPlatform.equals("Amazon")){
            //DO NOTHING
        }
    }

    /**
     * Amazon purchases get no price lookup. The copied custom data (which still includes
     * localPrice and localCurrency, since only Google drops them) goes into a fresh IAPEvent. If
     * building that event throws, the original event is sent instead.
     */
    private static void processAmazonIapPurchaseEvent(final Context context, final Event event, final String sku, final HashMap<String, String> customData) {
        try {
            final IAPEvent iapEvent = new IAPEvent(context);
            iapEvent.setIAPPurchasedEvent();

            //add extra params
            if (customData != null && !customData.isEmpty()) {
                for (Map.Entry<String, String> entry : customData.entrySet()) {
                    iapEvent.addCustomData(entry.getKey(), entry.getValue());
                }
            }

            checkAndSendIAPEvent(iapEvent, context);

        } catch (Exception e) {
            //If something goes really bad! Send the original event!
            checkAndSendIAPEvent(event, context);
        }
    }

    /**
     * Dispatches on the back end recorded at init; NONE, including a failed Billing Library
     * connection, sends the event without price information.
     */
    private static void processGoogleIapPurchaseEvent(Context context, Event event, String sku, HashMap<String, String> customData) {

        if (iapLibrary == GoogleIAPLibrary.AIDL) {
            processGoogleIapPurchaseEventAIDL(context, event, sku, customData);
        } else if (iapLibrary == GoogleIAPLibrary.BILLING_LIBRARY) {
            processGoogleIapPurchaseEventBillingLibrary(context, event, sku, customData);
        } else {
            processGoogleIapPurchaseEventNoInfo(context, event);
        }

    }

    /**
     * AIDL purchase flow. First the custom data is queued under the SKU; then an inventory query
     * for that one SKU runs on the UI thread. Its callback takes the whole queue for each returned
     * SKU and sends one priced event per queued map. For example, if two "gems" purchases are
     * queued before any answer arrives, the first callback that returns "gems" sends both, and a
     * later callback finds nothing left to send.
     */
    private static void processGoogleIapPurchaseEventAIDL(final Context context, final Event event, final String sku, final HashMap<String, String> customData) {


        LoggingUtil.d("PelradexSDK IAP: Google IAP Purchase detected, retrieving price and currency for SKU \"" + sku + "\" using AIDL");

        try {

            // Guard for an unusable setup. A null helper or a null SKU each log an error. When
            // only isInitialised is false, nothing is logged. In all three cases the original
            // event is sent unpriced and nothing is queued.
            if (mHelper == null || !isInitialised || sku == null) {

                //Error checks
                if (mHelper == null) {
                    LoggingUtil.e("PelradexSDK IAP: PelradexSDK could not retrieve localPrice and localCurrency because IAP was not initialised properly. If you're using Google in-app purchases then please make sure that you fill in the googleIAPKey in the defaultGameConfig.json");
                }
                if (sku == null) {
                    LoggingUtil.e("PelradexSDK IAP: PelradexSDK could not retrieve localPrice and localCurrency because SKU was null.");
                }

                checkAndSendIAPEvent(event, context);
                return;
            }

            //Save the parameters so we can process the event when we get a valid answer from google
            synchronized (queuedIAPPurchasedSkus) {
                // Get-or-create the list of pending maps for this SKU; each purchase adds one map,
                // so repeated purchases of the same SKU pile up until a query answers.
                List<HashMap<String, String>> skuParametersMaps = queuedIAPPurchasedSkus.get(sku);
                if (skuParametersMaps == null) {
                    skuParametersMaps = new ArrayList<HashMap<String, String>>();
                }
                skuParametersMaps.add(customData);
                queuedIAPPurchasedSkus.put(sku, skuParametersMaps);
            }

            final IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
                public void onQueryInventoryFinished(IabResult result,
                                                     Inventory inventory) {

                    try {

                        // On failure, nothing is sent from this callback and the queued maps for
                        // the SKU stay in the queue.
                        if (result.isFailure()) {
                            LoggingUtil.d("PelradexSDK IAP: queryAvailableProducts onQueryInventoryFinished FAILED");
                        } else {

                            LoggingUtil.d("PelradexSDK IAP: queryAvailableProducts onQueryInventoryFinished SUCCESS");

                            List<SkuDetails> skuDetailsList = inventory.getAllProducts();

                            if (skuDetailsList.size() > 1) {
                                LoggingUtil.e("PelradexSDK IAP: Google IAP query by SKU returned more than one product, this is not supposed to happen and may cause bugs! Please inform the Pelradex SDK team.");
                            }

                            if (skuDetailsList.size() == 0) {
                                LoggingUtil.e("PelradexSDK IAP: Provided SKU could not retrieve any products. Please revise the SKU parameter that is being sent to the SDK!");
                            }

                            for (SkuDetails thisSku : skuDetailsList) {

                                List<HashMap<String, String>> customDataMaps;
                                synchronized (queuedIAPPurchasedSkus) {
                                    // remove takes the whole list in one synchronized step, so
                                    // each queued map is handed to exactly one callback even when
                                    // several queries answer for the same SKU.
                                    customDataMaps = queuedIAPPurchasedSkus.remove(thisSku.getSku());
                                }

                                //Send an event for every queued purchase of this sku
                                if (customDataMaps != null && customDataMaps.size() > 0) {

                                    for (HashMap<String, String> customDataMap : customDataMaps) {


                                        // A fresh IAPEvent is built from the copied map, which had
                                        // localPrice and localCurrency dropped, so the values set
                                        // below are the only price fields on it.
                                        IAPEvent iapEvent = new IAPEvent(context);
                                        iapEvent.setIAPPurchasedEvent();

                                        //add extra params
                                        if (customDataMap != null && !customDataMap.isEmpty()) {
                                            for (Map.Entry<String, String> entry : customDataMap.entrySet()) {
                                                iapEvent.addCustomData(entry.getKey(), entry.getValue());
                                            }
                                        }

                                        //Convert android payment prices to single format
                                        String localPrice = thisSku.getPrice();

                                        // Keeps only digits, '.' and ','. For example,
                                        // "US$1,234.56" becomes "1,234.56" and "1,99 €" becomes
                                        // "1,99". The raw string is kept separately as rawPrice.
                                        if (localPrice != null && localPrice.length() > 0) {
                                            StringBuilder sb = new StringBuilder();
                                            for (char c : localPrice.toCharArray())
                                                if (Character.isDigit(c) || c == '.' || c == ',')
                                                    sb.append(c);
                                            localPrice = sb.toString();
                                        }

                                        iapEvent.addCustomData("localPrice", localPrice);
                                        iapEvent.addCustomData("localCurrency", thisSku.getPriceCurrencyCode());
                                        iapEvent.addCustomData("rawPrice", thisSku.getPrice()); // also add the unformatted price just in case

                                        //Send the token as well to be able to verify it on the server as well!
                                        io.pelradex.sdk.utils.IAP.google.Purchase purchase = inventory.getPurchase(thisSku.getSku());
                                        //If token already exists leave it, if not try get it from the inventory, lastly if it does not exist try use transaction
                                        if (!iapEvent.customData.has("token") || iapEvent.customData.get("token") == null || iapEvent.customData.get("token").getAsString().equals("")) {
                                            String token;
                                            if (purchase != null) {
                                                token = purchase.getToken();
                                                iapEvent.addCustomData("token", token);
                                            } else {
                                                //If the transaction starts with GPA. then it's a TRANSACTION ID and not a TOKEN !
                                                token = iapEvent.getCustomDataAsString("transactionId");
                                                // A "GPA."-prefixed value is an order identifier
                                                // rather than a purchase token, so it is not copied
                                                // into the token field.
                                                if (!token.startsWith("GPA.")) {
                                                    iapEvent.addCustomData("token", token);
                                                }
                                            }
                                        }

                                        // Each queued purchase is checked on its own, so two
                                        // queued maps with the same transaction and token produce
                                        // one normal event and one iapPurchasedDuplicate.
                                        checkAndSendIAPEvent(iapEvent, context);
                                    }
                                }
                            }
                        }

                    } catch (NullPointerException e) {
                        // The maps for this SKU were already removed from the queue, so any of
                        // them not yet sent when the exception is thrown are not sent later.
                        e.printStackTrace();
                        LoggingUtil.w("PelradexSDK IAP: One or more required values has a null value. Please verify that you send the correct IAP information!");
                    }
                }
            };

            // Query the SKU details on the UI thread
            final ArrayList<String> additionalSkuList = new ArrayList<String>();
            additionalSkuList.add(sku);

            ((Activity) context).runOnUiThread(new Thread(new Runnable() {
                // Only run() is executed, on the UI thread; the wrapping Thread is never started.
                // The context must be an Activity for the cast above, and only
                // NullPointerException is caught around it.
                public void run() {
                    try {
                        // Queries inventory for this single SKU; the answer is delivered to
                        // mQueryFinishedListener, which drains the queue as described above.
                        mHelper.queryInventoryAsync(true, additionalSkuList,
                                null, mQueryFinishedListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        LoggingUtil.d("PelradexSDK IAP: Error: "+ e.toString());

                        // The query of an earlier purchase is still running: unless that query
                        // already took this purchase from the queue, it is sent as it came in.
                        synchronized (queuedIAPPurchasedSkus) {
                            List<HashMap<String, String>> skuParametersMaps = queuedIAPPurchasedSkus.get(sku);
                            if (skuParametersMaps != null && skuParametersMaps.remove(customData)) {
                                // Sends the original event, not a new IAPEvent, so it carries only
                                // the price fields it came in with. If the map was already taken
                                // by a running query, remove returns false and that query sends it
                                // instead.
                                checkAndSendIAPEvent(event, context);
                            }
                        }
                    }
                }
            }));

        } catch (NullPointerException e) {
            e.printStackTrace();
            LoggingUtil.w("PelradexSDK IAP: One or more required values has a null value. Please verify that you send the correct IAP information!");
        }
    }

    /**
     * Billing Library purchase flow. It runs one detail query for the SKU, with no queue, and
     * sends a priced event for each returned entry whose SKU equals the requested one. A non-OK
     * code or a null list sends nothing. Exceptions fall back to sending the original event.
     */
    private static void processGoogleIapPurchaseEventBillingLibrary(final Context context, final Event event, final String SKU, final HashMap<String, String> customData) {

        LoggingUtil.d("PelradexSDK IAP: Google IAP Purchase detected, retrieving price and currency for SKU \"" + SKU + "\" using Billing Library");

        try {

            List<String> skuList = new ArrayList<>();
            skuList.add(SKU);
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            // Only the presence of the key is tested, so "isSubscription" with any value, even
            // "false", makes the query use the SUBS type.
            if (event.customData.has("isSubscription")) {
                params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
            } else {
                params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
            }

            // If billingClient is null, the NullPointerException is caught below and the original
            // event is sent unpriced.
            billingClient.querySkuDetailsAsync(params.build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult,
                                                         List<com.android.billingclient.api.SkuDetails> skuDetailsList) {
                            // Process the result.
                            try {
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                                    for (com.android.billingclient.api.SkuDetails thisSku : skuDetailsList) {
                                        // The reply is filtered to the requested SKU, so unrelated
                                        // entries in the list are ignored.
                                        if (thisSku.getSku().equals(SKU)) {

                                            IAPEvent iapEvent = new IAPEvent(context);
                                            iapEvent.setIAPPurchasedEvent();

                                            //add extra params
                                            if (customData != null && !customData.isEmpty()) {
                                                for (Map.Entry<String, String> entry : customData.entrySet()) {
                                                    iapEvent.addCustomData(entry.getKey(), entry.getValue());
                                                }
                                            }

                                            //Convert android payment prices to single format
                                            String localPrice = thisSku.getPrice();
                                            // Same reduction as the AIDL path: "$4.99" becomes
                                            // "4.99", while the original string goes to rawPrice.
                                            if (localPrice.length() > 0) {
                                                StringBuilder sb = new StringBuilder();
                                                for (char c : localPrice.toCharArray())
                                                    if (Character.isDigit(c) || c == '.' || c == ',')
                                                        sb.append(c);
                                                localPrice = sb.toString();
                                            }

                                            iapEvent.addCustomData("localPrice", localPrice);
                                            iapEvent.addCustomData("localCurrency", thisSku.getPriceCurrencyCode());
                                            iapEvent.addCustomData("rawPrice", thisSku.getPrice()); // also add the unformatted price just in case

                                            checkAndSendIAPEvent(iapEvent, context);

                                        }
                                    }
                                }

                            } catch (Exception e) {
                                // Any exception while building or sending inside the callback
                                // falls back to sending the original, unpriced event.
                                e.printStackTrace();
                                LoggingUtil.e("PelradexSDK IAP: PelradexSDK could not retrieve localPrice and localCurrency because IAP was not initialised properly. If you're using Google in-app purchases then please make sure that you fill in the googleIAPKey in the defaultGameConfig.json");

                                //Error checks
                                checkAndSendIAPEvent(event, context);
                                return;
                            }
                        }
                    });


        } catch (NoClassDefFoundError | NullPointerException e) {
            // NoClassDefFoundError covers Billing Library classes that are missing at runtime; as
            // in the callback, the original event is sent unpriced.
            e.printStackTrace();
            LoggingUtil.e("PelradexSDK IAP: PelradexSDK could not retrieve localPrice and localCurrency because IAP was not initialised properly. If you're using Google in-app purchases then please make sure that you fill in the googleIAPKey in the defaultGameConfig.json");

            //Error checks
            checkAndSendIAPEvent(event, context);
            return;
        }
    }

    /**
     * Used when no Google back end finished setup; the event keeps whatever price fields the
     * caller put in.
     */
    private static void processGoogleIapPurchaseEventNoInfo(Context context, Event event) {
        LoggingUtil.d("PelradexSDK IAP: No billing implementation detected. Will send event without price and currency code.");

        //Error checks
        checkAndSendIAPEvent(event, context);
    }

    /**
     * Copies the iap purchase event data (dropping localPrice and localCurrency for Google Play)
     * and passes it on to the store specific processing, which sends the event.
     *
     * @param context
     * @param event
     * @param sku
     */
    public static void processIapPurchaseEvent(Context context, Event event, String sku) {

        //Copy the custom data, for Google Play without localPrice and localCurrency
        HashMap<String, String> customDataCopy = new HashMap<>();
        // An entry is copied unless the store is Google (null or "GooglePlay") and its key is
        // localPrice or localCurrency. For example, with store "Amazon" every key is kept; with
        // store null, {"skuId":"gems","localPrice":"1"} becomes {"skuId":"gems"}.
        for(Map.Entry<String, JsonElement> jsonElements : event.customData.getAsJsonObject().entrySet()){
            if(!(store == null || store.equals("GooglePlay")) || !(jsonElements.getKey().equals("localPrice") || jsonElements.getKey().equals("localCurrency"))){
                customDataCopy.put(jsonElements.getKey(),jsonElements.getValue().getAsString());
            }
        }

        // Routing uses the same store test as the copy. A store value other than GooglePlay,
        // Amazon or null means no event is sent from here.
        if (store == null || store.equals("GooglePlay")) {
            processGoogleIapPurchaseEvent(context, event, sku, customDataCopy);
        } else if (store.equals("Amazon")) {
            processAmazonIapPurchaseEvent(context, event, sku, customDataCopy);
        }
    }

    /**
     * Handles a JSON validation answer. "valid" is required: if it is missing, the JSONException
     * is printed and neither callback runs. reason defaults to null, isSubscription to false and
     * skuId to "". A valid subscription is cached so that validateSubscription can answer locally
     * later.
     */
    public static void processValidateIAP(Context context, String iapValidation){
        try {
            JSONObject object = new JSONObject(iapValidation);
            boolean isValid = object.getBoolean("valid");
            String reason = null;
            if(object.has("reason")){
                reason = object.getString("reason");
            }
            boolean isSubscription = false;
            if(object.has("isSubscription")){
                isSubscription = object.getBoolean("isSubscription");
            }
            String skuId = "";
            if(object.has("skuId")){
                skuId = object.getString("skuId");
            }

            // An invalid answer does not remove an existing cache entry, so a SKU validated
            // earlier stays cached for the rest of the process.
            if(isValid){
                if(isSubscription){
                    validatedSubscriptions.put(skuId, true);
                }
                PelradexSDK.getInstance(context).getIapCallbacks().iapValid(skuId);

            }else{
                PelradexSDK.getInstance(context).getIapCallbacks().iapInvalid(skuId, reason);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Answers from the cache when the SKU was validated in this process: iapValid is called at
     * once. Otherwise it tracks a validation event carrying skuId, orderId as transactionId, and
     * token, and returns without calling back.
     */
    public static void validateSubscription(Context context, String skuId, String orderId, String token){

        if(validatedSubscriptions.containsKey(skuId)){
            PelradexSDK.getInstance(context).getIapCallbacks().iapValid(skuId);
        }else{
            IAPEvent event = new IAPEvent(context);
            event.setValidateSubscription();
            event.addCustomData("skuId", skuId);
            event.addCustomData("transactionId", orderId);
            event.addCustomData("token", token);

            PelradexSDK.getInstance(context).trackEvent(event, null);
        }

    }


    /**
     * Enum to define which library is being used for google in app billing:
     * NONE, AIDL or the Billing Library
     */
    enum GoogleIAPLibrary {
        /**
         * The default is NONE; see iapLibrary for when each value is set.
         */
        NONE, AIDL, BILLING_LIBRARY
    }

}
