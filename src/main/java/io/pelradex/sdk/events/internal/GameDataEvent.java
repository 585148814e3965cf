package io.pelradex.sdk.events.internal;

import android.content.Context;

import io.pelradex.sdk.events.Event;

/**
 * Game data request and the limit changes made by the game.
 */
public class GameDataEvent extends Event {

	public GameDataEvent(Context context) {
		super(context);
	}

	/**
	 * Each setter only sets the name; any data is added with addCustomData.
	 */
	public void setRequestGameData() {
		setName("requestGameData");
	}

	public void setSetCurrencyLimit() {
		setName("setCurrencyLimit");
	}

	public void setSetItemLimit() {
		setName("setItemLimit");
	}
}
