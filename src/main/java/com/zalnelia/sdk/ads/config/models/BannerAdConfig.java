/*
 * Banner variant of the ad config, differing from BaseAdConfig only in reporting the BANNER
 * format.
 */
package com.zalnelia.sdk.ads.config.models;

import com.zalnelia.sdk.ads.core.request.AdFormat;

public class BannerAdConfig extends BaseAdConfig {

    @Override
    public AdFormat getAdFormat() {
        return AdFormat.BANNER;
    }
}
