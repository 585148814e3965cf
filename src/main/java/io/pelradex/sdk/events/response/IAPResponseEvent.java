/*
 * Routes a purchase validation answer by its action, either to IAPUtil or to the IAP callbacks as
 * a server error.
 */
package io.pelradex.sdk.events.response;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.utils.IAP.IAPUtil;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.Locale;

/**
 * Purchase validation answer: "validate" carries {valid, reason, isSubscription, skuId}.
 */
public class IAPResponseEvent extends ResponseEvent {

	IAPResponseEvent(ResponseEvent resp) {
		this.setName(resp.getName());
		this.setType(resp.getType());
		this.setAction(resp.getAction());
		this.responseData = resp.responseData;
	}

	@Override
	public void processData(Context context) {
		LoggingUtil.d("Processing data for IAPResponseEvent");

		// The action is lowercased with Locale.ROOT and trimmed before matching. "validate" passes
		// the data as JSON text, "error" reports IAPServerError, and anything else is ignored.
		switch (this.getAction().toLowerCase(Locale.ROOT).trim()) {
			case "validate":
				IAPUtil.processValidateIAP(context, this.responseData.toString());
				break;
			case "error":
				PelradexSDK.getInstance(context).getIapCallbacks().iapServerError(ErrorCodes.IAPServerError);
				break;
		}
	}

}
