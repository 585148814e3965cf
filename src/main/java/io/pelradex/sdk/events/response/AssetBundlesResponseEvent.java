package io.pelradex.sdk.events.response;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * Asset bundles are Unity's; no part of the SDK keeps them, so their data goes to Unity as it is.
 */
public class AssetBundlesResponseEvent extends ResponseEvent {

	AssetBundlesResponseEvent(ResponseEvent resp) {
		this.setName(resp.getName());
		this.setType(resp.getType());
		this.setAction(resp.getAction());
		this.responseData = resp.responseData;
	}

	@Override
	public void processData(Context context) {
		LoggingUtil.d("Processing data for AssetBundlesResponseEvent");

		// Nothing in the data is read here; Unity gets the whole object as JSON text.
		PelradexSDK.getInstance(context).sendDataToUnity("PelradexAssetBundlesAvailable", this.responseData.toString());
	}

}
