/*
 * Wraps one tracking URL as a request with no ad format, no provider and no extra data, tagged as
 * a tracking request. getUrl returns that URL unchanged, so sending this request calls it
 * directly.
 */
package com.zalnelia.sdk.ads.core.tracking;

import android.content.Context;

import com.zalnelia.sdk.ads.core.request.AdFormat;
import com.zalnelia.sdk.ads.core.request.BaseRequest;
import com.zalnelia.sdk.ads.core.request.RequestType;
import com.zalnelia.sdk.ads.providers.AdProvider;

public class TrackingRequest extends BaseRequest {

	public String trackingUrl;

	public TrackingRequest(Context context, String trackingUrl) {
		super(context, AdFormat.NONE, RequestType.TRACKING, null, AdProvider.NONE);
		this.trackingUrl = trackingUrl;
	}

	@Override
	public String getUrl() {
		return trackingUrl;
	}
}
