/*
 * Hands the backend's config answer to PelradexConfigManager, which stores it and notifies the
 * game.
 */
package io.pelradex.sdk.events.response;

import android.content.Context;

import io.pelradex.sdk.config.internal.PelradexConfigManager;
import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * Game config answer; the data is the whole config.
 */
public class ConfigResponseEvent extends ResponseEvent {

	ConfigResponseEvent(ResponseEvent resp) {
		this.setName(resp.getName());
		this.setType(resp.getType());
		this.setAction(resp.getAction());
		this.responseData = resp.responseData;
	}

	@Override
	public void processData(Context context) {
		LoggingUtil.d("Processing data for ConfigResponseEvent");

		// A null or empty data object makes processConfigResponse report ConfigError and keep the
		// current config.
		PelradexConfigManager.getInstance(context).processConfigResponse(this.responseData);
	}

}
