package io.pelradex.sdk.events.response;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * The mission configuration belongs to the game; no part of the SDK keeps it, so it goes to Unity
 * as it is.
 */
public class MissionResponseEvent extends ResponseEvent {

	/**
	 * Takes the fields of the generic answer; the data object is shared, not copied.
	 */
	MissionResponseEvent(ResponseEvent resp) {
		this.setName(resp.getName());
		this.setType(resp.getType());
		this.setAction(resp.getAction());
		this.responseData = resp.responseData;
	}

	@Override
	public void processData(Context context) {
		LoggingUtil.d("Processing data for MissionResponseEvent");

		// The whole data object goes to Unity as one JSON string.
		PelradexSDK.getInstance(context).sendDataToUnity("PelradexMissionsAvailable", this.responseData.toString());
	}

}
