/*
 * Turns an advertisement answer from the backend into a MoreAppsCallbacks call, which reaches
 * either the game's listener or Unity.
 */
package io.pelradex.sdk.events.response;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.Locale;

/**
 * Advertisement answer: "init" once the ads are set up, "trigger" when the game should show one.
 */
public class AdvertisementResponseEvent extends ResponseEvent {

	/**
	 * Copies the generic response's fields so this subtype can run its own processData on the same
	 * data.
	 */
	AdvertisementResponseEvent(ResponseEvent resp) {
		this.setName(resp.getName());
		this.setType(resp.getType());
		this.setAction(resp.getAction());
		this.responseData = resp.responseData;
	}

	@Override
	public void processData(Context context) {
		LoggingUtil.d("Processing data for AdvertisementResponseEvent");

		// The action is lowercased with Locale.ROOT and trimmed, so " INIT " matches "init". Any
		// other action does nothing.
		switch (this.getAction().toLowerCase(Locale.ROOT).trim()) {
			case "init":
				PelradexSDK.getInstance(context).getMoreAppsCallbacks().adsInitialized();
				break;
			case "trigger":
				PelradexSDK.getInstance(context).getMoreAppsCallbacks().onAdTrigger();
				break;
		}
	}

}
