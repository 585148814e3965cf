/*
 * Java receiver of purchase-validation outcomes, used by IAPCallbacks instead of messaging Unity.
 */
package io.pelradex.sdk.utils.IAP;

import io.pelradex.sdk.utils.error.ErrorCodes;

public interface OnIAPListener {
    void IAPValid(String skuId);

    void IAPInvalid(String skuId, String reason);

    void IAPServerError(ErrorCodes errorCode);

    void IAPRequestPurchase(String skuId, String campaignName);
}
