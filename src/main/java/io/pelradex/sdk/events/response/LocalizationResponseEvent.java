/*
 * Hands a localization answer's data to the LocalizationManager singleton, which stores its
 * strings table and reports the outcome through the localization callbacks.
 */
package io.pelradex.sdk.events.response;

import android.content.Context;

import io.pelradex.sdk.localization.LocalizationManager;
import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * Localization answer: {locale, isDefaultLocale, strings}.
 */
public class LocalizationResponseEvent extends ResponseEvent {

	/**
	 * Copies name, type, action and the data reference from the generic answer, so both events
	 * share one data object.
	 */
	LocalizationResponseEvent(ResponseEvent resp) {
		this.setName(resp.getName());
		this.setType(resp.getType());
		this.setAction(resp.getAction());
		this.responseData = resp.responseData;
	}

	@Override
	public void processData(Context context) {
		LoggingUtil.d("Processing data for LocalizationResponseEvent");

		LocalizationManager.getInstance(context).processLocalizationResponse(this.responseData);
	}

}
