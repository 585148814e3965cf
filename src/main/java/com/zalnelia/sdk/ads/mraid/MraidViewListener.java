/*
 * Callbacks for an MRAID view finishing loading, failing with an error, or intercepting a URL.
 */
package com.zalnelia.sdk.ads.mraid;

import com.zalnelia.sdk.ads.utils.error.ZalneliaAdsError;

public interface MraidViewListener {

    void onMraidViewFinishLoading();
    void onMraidViewError(ZalneliaAdsError error);
    boolean shouldOverrideUrlLoading(String url);
}
