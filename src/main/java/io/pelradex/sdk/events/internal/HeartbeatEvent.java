package io.pelradex.sdk.events.internal;

import android.content.Context;

import io.pelradex.sdk.events.Event;

/**
 * Sent once a minute while the app runs; never stored when offline.
 */
public class HeartbeatEvent extends Event {

	public HeartbeatEvent(Context context) {
		super(context);
	}

	/**
	 * Only sets the name; the constructor leaves it unset.
	 */
	public void setHeartBeat() {
		setName("heartBeat");
	}
}
