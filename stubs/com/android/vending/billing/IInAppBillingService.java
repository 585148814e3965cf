/*
 * Stand-in for Google Play's legacy in-app billing interface (com.android.vending.billing.IInAppBillingService,
 * AIDL version 3), which is outside code. Only getSkuDetails, the one method IAPUtil calls through IabHelper.mService.
 * It has no nested Stub class on purpose, so IAPUtil's AIDL probe fails and the Play Billing Library is used.
 */
package com.android.vending.billing;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

    /**
     * Returns the store's details of the skus listed under "ITEM_ID_LIST" in skusBundle: a bundle with
     * "RESPONSE_CODE" and, on success, "DETAILS_LIST" (one JSON string per product).
     */
    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;
}
