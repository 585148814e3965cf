/*
 * Passes a splash screen answer's data to the SplashscreenManager singleton, which handles the
 * campaign it describes.
 */
package io.pelradex.sdk.events.response;

import android.content.Context;

import io.pelradex.sdk.splashscreen.SplashscreenManager;
import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * Splash screen answer; the data is the splash screen campaign.
 */
public class OverlayResponseEvent extends ResponseEvent {

	/**
	 * Copies the generic answer's name, type, action and data reference, so both events share one
	 * data object.
	 */
	OverlayResponseEvent(ResponseEvent resp) {
		this.setName(resp.getName());
		this.setType(resp.getType());
		this.setAction(resp.getAction());
		this.responseData = resp.responseData;
	}

	@Override
	public void processData(Context context) {
		LoggingUtil.d("Processing data for OverlayResponseEvent");

		SplashscreenManager.getInstance(context).processSplashscreenResponse(this.responseData);
	}

}
