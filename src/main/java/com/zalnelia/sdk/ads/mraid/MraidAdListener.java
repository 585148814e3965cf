/*
 * Callbacks that MraidController uses to report a loaded ad view, a load error or an ad click.
 */
package com.zalnelia.sdk.ads.mraid;

import com.zalnelia.sdk.ads.utils.error.ZalneliaAdsError;

public interface MraidAdListener {

    void onMraidAdLoaded(MraidView mraidView);

    void onMraidAdError(ZalneliaAdsError zalneliaAdsError);

    void onMraidAdClicked();
}
