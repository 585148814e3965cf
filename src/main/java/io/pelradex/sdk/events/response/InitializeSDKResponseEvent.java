package io.pelradex.sdk.events.response;

import android.content.Context;

import io.pelradex.sdk.gamedata.PelradexGameDataManager;
import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * Answer to the SDK's start-up event; its "ids" name the enabled features, so the game data, which
 * is asked for only with its feature enabled, is requested now.
 */
public class InitializeSDKResponseEvent extends ResponseEvent {

	InitializeSDKResponseEvent(ResponseEvent resp) {
		this.setName(resp.getName());
		this.setType(resp.getType());
		this.setAction(resp.getAction());
		this.responseData = resp.responseData;
	}

	@Override
	public void processData(Context context) {
		LoggingUtil.d("Processing data for InitializeSDKResponseEvent");

		// The answer's data is not read here; the game data is requested on every start-up answer.
		PelradexGameDataManager.getInstance(context).requestGameData();
	}

}
