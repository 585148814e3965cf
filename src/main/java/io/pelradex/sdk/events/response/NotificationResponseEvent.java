package io.pelradex.sdk.events.response;

import android.content.Context;

import io.pelradex.sdk.pushnotifications.NotificationManager;
import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * A notification sent in an answer; the data has the keys of a remote push message.
 */
public class NotificationResponseEvent extends ResponseEvent {

	/**
	 * Takes the fields of the generic answer; the data object is shared, not copied.
	 */
	NotificationResponseEvent(ResponseEvent resp) {
		this.setName(resp.getName());
		this.setType(resp.getType());
		this.setAction(resp.getAction());
		this.responseData = resp.responseData;
	}

	@Override
	public void processData(Context context) {
		LoggingUtil.d("Processing data for NotificationResponseEvent");

		// The data is passed on unchanged to the notification code.
		NotificationManager.processNotificationForShowing(context, this.responseData);
	}

}
