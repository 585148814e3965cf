/*
 * Names an Event for a purchase report or a subscription validation request; the last setter
 * called before sending decides the name.
 */
package io.pelradex.sdk.events.internal;

import android.content.Context;

import io.pelradex.sdk.events.Event;

/**
 * In-app purchase report and subscription validation request.
 */
public class IAPEvent extends Event {

	public IAPEvent(Context context) {
		super(context);
	}

	/**
	 * "iapPurchased" is the same name EventManager.trackSpecialEvent checks to route purchases
	 * through purchase processing.
	 */
	public void setIAPPurchasedEvent() {
		setName("iapPurchased");
	}

	public void setValidateSubscription() {
		setName("validateSubscription");
	}
}
