/*
 * Passes a promotions answer's data to PromotionsManager, which replaces its kept list with the
 * sent "promotions" array and stores it.
 */
package io.pelradex.sdk.events.response;

import android.content.Context;

import io.pelradex.sdk.gamedata.promotions.PromotionsManager;
import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * Promotions answer: {promotions: [...]}.
 */
public class PromotionsResponseEvent extends ResponseEvent {

	/**
	 * Shares the generic answer's data object instead of copying it.
	 */
	PromotionsResponseEvent(ResponseEvent resp) {
		this.setName(resp.getName());
		this.setType(resp.getType());
		this.setAction(resp.getAction());
		this.responseData = resp.responseData;
	}

	@Override
	public void processData(Context context) {
		LoggingUtil.d("Processing data for PromotionsResponseEvent");

		PromotionsManager.getInstance(context).processPromotionsResponse(this.responseData);
	}

}
