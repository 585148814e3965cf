/*
 * Turns a more-apps answer into one call on the SDK's MoreAppsCallbacks, chosen by the event's
 * action, and passes along the campaign name from the data.
 */
package io.pelradex.sdk.events.response;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.Locale;

/**
 * More-apps answer: whether the campaign named in "campaignName" can be shown ("available",
 * "notavailable"), and that its ad started ("start") or finished ("finished").
 */
public class MoreAppsResponseEvent extends ResponseEvent {

	MoreAppsResponseEvent(ResponseEvent resp) {
		this.setName(resp.getName());
		this.setType(resp.getType());
		this.setAction(resp.getAction());
		this.responseData = resp.responseData;
	}

	@Override
	public void processData(Context context) {
		LoggingUtil.d("Processing data for MoreAppsResponseEvent");

		// A missing "campaignName" gives an empty string here, not null.
		String campaignName = this.responseData.optString("campaignName");
		// The action is lower-cased with the root locale and trimmed, so " Available " matches
		// "available"; an action outside the four cases calls no callback at all.
		switch (this.getAction().toLowerCase(Locale.ROOT).trim()) {
			case "available":
				PelradexSDK.getInstance(context).getMoreAppsCallbacks().adAvailable(campaignName);
				break;
			case "notavailable":
				PelradexSDK.getInstance(context).getMoreAppsCallbacks().adNotAvailable(campaignName);
				break;
			case "start":
				PelradexSDK.getInstance(context).getMoreAppsCallbacks().adStart(campaignName);
				break;
			case "finished":
				PelradexSDK.getInstance(context).getMoreAppsCallbacks().adFinished(campaignName);
				break;
		}
	}

}
