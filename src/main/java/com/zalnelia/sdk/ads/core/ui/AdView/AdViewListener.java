/*
 * Callbacks an ad view fires on layout, load finish, load error and click; the click URL may be
 * null.
 */
package com.zalnelia.sdk.ads.core.ui.AdView;

import com.zalnelia.sdk.ads.utils.error.ZalneliaAdsError;

public interface AdViewListener {

	void onAdViewLaidOut();

	void onAdViewLoadFinished();

	void onAdViewLoadError(ZalneliaAdsError error);

	void onAdViewClicked(String url);

}
