/*
 * A thin wrapper that hands a tracking request to the API client and returns its Observable of the
 * response string, leaving schedulers and subscription to the caller.
 */
package com.zalnelia.sdk.ads.core.tracking;

import com.zalnelia.sdk.ads.core.api.ZalneliaAdsApiClient;

import io.reactivex.Observable;

public class ZalneliaAdsTracker {

	public final ZalneliaAdsApiClient zalneliaAdsApiClient;

	public ZalneliaAdsTracker(ZalneliaAdsApiClient zalneliaAdsApiClient) {
		this.zalneliaAdsApiClient = zalneliaAdsApiClient;
	}

	public Observable<String> send(TrackingRequest trackingRequest){
		return zalneliaAdsApiClient.sendTrackingInfo(trackingRequest);
	}
}
