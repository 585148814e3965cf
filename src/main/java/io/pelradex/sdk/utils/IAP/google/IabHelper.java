/*
 * Binds to the Google Play in-app billing service and asks it for product details. startSetup must
 * have connected first: until mService is set, every non-empty detail query reports billing
 * unavailable. queryInventoryAsync runs the query on a new thread, with mAsyncInProgress allowing
 * one at a time, and posts the result to the main looper, where the flag is cleared. Store
 * response codes pass through unchanged, and the helper's own errors are negative.
 */
package io.pelradex.sdk.utils.IAP.google;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Talks to the Google Play store's in-app billing service (AIDL, API version 3): binds to it in
 * startSetup and looks up product details in queryInventoryAsync.
 */
public class IabHelper {
    // Store response codes
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    /**
     * Besides the store's own value, the helper also uses this code for a failed bind or an
     * unrecognized interface.
     */
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    // Helper error codes
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    /**
     * Helper codes are negative so they cannot collide with the store's non-negative codes;
     * getResponseDesc names them.
     */
    public static final int IABHELPER_BAD_RESPONSE = -1002;

    /**
     * Null until onServiceConnected accepts the binder and again after onServiceDisconnected;
     * querySkuDetails checks it before each call.
     */
    public IInAppBillingService mService;

    /**
     * The application context, so the binding is not tied to the lifetime of the context passed
     * in.
     */
    private final Context mContext;
    private ServiceConnection mServiceConn;
    /**
     * Set under the lock in queryInventoryAsync and cleared on the main thread just before the
     * listener runs.
     */
    private boolean mAsyncInProgress = false;

    /**
     * @param base64PublicKey the app's licence key from the Play Console (googleIAPKey); it verifies
     *                        purchase signatures, and this helper reads no purchases
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
    }

    /**
     * Binds to the store's billing service; the listener hears once whether it is usable.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // Android delivers these connection callbacks on the main thread.
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Only a binder whose local interface is an IInAppBillingService is accepted;
                // otherwise mService stays null and setup reports billing unavailable.
                IInterface local = service.queryLocalInterface(IInAppBillingService.class.getName());
                mService = local instanceof IInAppBillingService ? (IInAppBillingService) local : null;
                if (mService != null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
                } else {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service has an unknown interface."));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Later queries report billing unavailable until a new connection arrives; no
                // listener is told of the loss.
                mService = null;
            }
        };

        // setPackage makes the intent explicit, as bindService requires on newer Android versions,
        // and limits it to the Play Store package.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        boolean bound = false;
        try {
            bound = mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            LoggingUtil.e("PelradexSDK IAP: Could not bind to the billing service: " + e.getMessage());
        }
        // A refused bind or a SecurityException reaches the listener synchronously from this call,
        // since no connection callback will follow.
        if (!bound) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    /**
     * Looks up the details of the given skus on a worker thread; the listener is called on the main
     * thread. Only one query may run at a time.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
                                    final List<String> moreSubsSkus,
                                    final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        // Check and set happen under one lock, so of two racing callers only one starts and the
        // other gets the exception with nothing started.
        synchronized (this) {
            if (mAsyncInProgress) {
                throw new IabAsyncInProgressException("Can't start queryInventory because another async operation is in progress.");
            }
            mAsyncInProgress = true;
        }

        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                final Inventory inventory = new Inventory();
                int response = BILLING_RESPONSE_RESULT_OK;
                // With querySkuDetails false the result is OK with an empty inventory, and the
                // listener is still called.
                if (querySkuDetails) {
                    response = querySkuDetails("inapp", inventory, moreItemSkus);
                    // Subscriptions are queried only if the in-app query succeeded; otherwise the
                    // in-app code becomes the result.
                    if (response == BILLING_RESPONSE_RESULT_OK) {
                        response = querySkuDetails("subs", inventory, moreSubsSkus);
                    }
                }
                final IabResult result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Inventory refresh successful." : "Error refreshing inventory (querying prices of items).");

                handler.post(new Runnable() {
                    public void run() {
                        synchronized (IabHelper.this) {
                            // Cleared before the listener runs, so the listener may start another
                            // query at once.
                            mAsyncInProgress = false;
                        }
                        listener.onQueryInventoryFinished(result, inventory);
                    }
                });
            }
        }).start();
    }

    private int querySkuDetails(String itemType, Inventory inventory, List<String> skus) {
        // A null or empty list is success with nothing added, so one of the two types can be left
        // out.
        if (skus == null || skus.isEmpty()) {
            return BILLING_RESPONSE_RESULT_OK;
        }
        if (mService == null) {
            return BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
        }
        try {
            Bundle querySkus = new Bundle();
            querySkus.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(skus));
            Bundle skuDetails = mService.getSkuDetails(3, mContext.getPackageName(), itemType, querySkus);

            // Without "DETAILS_LIST" a non-OK code is returned as-is, and an OK or missing code
            // counts as a bad response: {RESPONSE_CODE:4} gives 4, and an empty bundle gives
            // -1002.
            if (!skuDetails.containsKey("DETAILS_LIST")) {
                int response = getResponseCodeFromBundle(skuDetails);
                return response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_BAD_RESPONSE;
            }
            // Entries are added one by one, so one malformed entry returns a bad response while
            // earlier ones stay in the inventory; a repeated sku replaces the earlier details.
            for (String details : skuDetails.getStringArrayList("DETAILS_LIST")) {
                inventory.addSkuDetails(new SkuDetails(itemType, details));
            }
            return BILLING_RESPONSE_RESULT_OK;
        } catch (RemoteException e) {
            return IABHELPER_REMOTE_EXCEPTION;
        } catch (JSONException e) {
            return IABHELPER_BAD_RESPONSE;
        }
    }

    /**
     * Reads "RESPONSE_CODE"; a bundle without it means OK.
     */
    public int getResponseCodeFromBundle(Bundle b) {
        // The code may arrive as an Integer or a Long, so both are accepted.
        Object o = b.get("RESPONSE_CODE");
        if (o == null) {
            return BILLING_RESPONSE_RESULT_OK;
        } else if (o instanceof Integer) {
            return (Integer) o;
        } else if (o instanceof Long) {
            return (int) ((Long) o).longValue();
        }
        // Any other type counts as a bad response.
        return IABHELPER_BAD_RESPONSE;
    }

    public static String getResponseDesc(int code) {
        String[] storeDescs = {"OK", "User Canceled", "Unknown", "Billing Unavailable", "Item unavailable",
                "Developer Error", "Error", "Item Already Owned", "Item not owned"};
        // The array index is the store code: 3 gives "3:Billing Unavailable", -1001 gives the
        // remote-exception text, and 42 gives "42:Unknown".
        if (code >= 0 && code < storeDescs.length) {
            return code + ":" + storeDescs[code];
        } else if (code == IABHELPER_REMOTE_EXCEPTION) {
            return code + ":Remote exception during the store call";
        } else if (code == IABHELPER_BAD_RESPONSE) {
            return code + ":Bad response received";
        }
        return code + ":Unknown";
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }
}
