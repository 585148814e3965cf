package com.zalnelia.sdk.ads.core.interstitial;

import com.zalnelia.sdk.ads.core.base.BaseAdListener;

/**
 * Listener for interstitial ad events
 */
public abstract class InterstitialAdListener extends BaseAdListener {
}
