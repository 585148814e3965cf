package com.zalnelia.sdk.ads.channel;

import com.zalnelia.sdk.ads.utils.error.ZalneliaAdsError;

/**
 * Ad event wrapping the ZalneliaAdsError that ended the ad flow.
 */
public class ZalneliaAdErrorEvent implements ZalneliaAdEvent {
    public ZalneliaAdsError zalneliaAdsError;

    public ZalneliaAdErrorEvent(ZalneliaAdsError zalneliaAdsError) {
        this.zalneliaAdsError = zalneliaAdsError;
    }

    public ZalneliaAdsError getZalneliaAdsError() {
        return zalneliaAdsError;
    }
}
