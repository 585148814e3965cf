package io.pelradex.sdk.events.response;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * The game state belongs to the game; no part of the SDK keeps it, so it goes to Unity as it is.
 */
public class GameStateResponseEvent extends ResponseEvent {

	GameStateResponseEvent(ResponseEvent resp) {
		this.setName(resp.getName());
		this.setType(resp.getType());
		this.setAction(resp.getAction());
		this.responseData = resp.responseData;
	}

	@Override
	public void processData(Context context) {
		LoggingUtil.d("Processing data for GameStateResponseEvent");

		// Nothing in the data is read here; Unity gets the whole object as JSON text.
		PelradexSDK.getInstance(context).sendDataToUnity("PelradexGameStateAvailable", this.responseData.toString());
	}

}
