package io.pelradex.sdk.events.internal;

import android.content.Context;

import io.pelradex.sdk.events.Event;

/**
 * Splash screen request and the report of a splash screen dropped for another.
 */
public class OverlayEvent extends Event {

	public OverlayEvent(Context context) {
		super(context);
	}

	/**
	 * Only the name changes; calling both setters keeps the last name.
	 */
	public void setRequestSplashscreen() {
		setName("requestSplashscreen");
	}

	public void setDroppedSplashscreen() {
		setName("droppedSplashscreen");
	}
}
