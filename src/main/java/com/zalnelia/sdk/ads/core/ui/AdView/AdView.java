/*
 * Common contract for ad views: set a listener, load the ad from a string, expose the Android
 * view, and release it with destroy.
 */
package com.zalnelia.sdk.ads.core.ui.AdView;

import android.content.Context;
import android.view.View;

public interface AdView {

	void setAdViewListener(AdViewListener listener);

	View getAdView();

	Context getContext();

	void loadAd(String assetUrl);

	void destroy();
}
