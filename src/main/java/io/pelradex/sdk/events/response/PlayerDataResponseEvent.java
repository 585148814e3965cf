package io.pelradex.sdk.events.response;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.Locale;

/**
 * Player data answer: "error" when the server could not take the player data; other actions carry
 * the same data as a user data answer and are processed as one.
 */
public class PlayerDataResponseEvent extends ResponseEvent {

	/**
	 * Takes the fields of the generic answer; the data object is shared, not copied.
	 */
	PlayerDataResponseEvent(ResponseEvent resp) {
		this.setName(resp.getName());
		this.setType(resp.getType());
		this.setAction(resp.getAction());
		this.responseData = resp.responseData;
	}

	@Override
	public void processData(Context context) {
		LoggingUtil.d("Processing data for PlayerDataResponseEvent");

		// Case and outer spaces are ignored; only "error" ends here, with the user data error
		// callback.
		if (this.getAction().toLowerCase(Locale.ROOT).trim().equals("error")) {
			PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.UserDataServerError);
			return;
		}

		// Every other action is handled by a user data answer built from this one.
		new UserDataResponseEvent(this).processData(context);
	}

}
