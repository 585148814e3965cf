package com.zalnelia.sdk.ads.core.parser;

import com.zalnelia.sdk.ads.core.base.AdData;
import com.zalnelia.sdk.ads.core.request.AdFormat;
import com.zalnelia.sdk.ads.utils.error.ZalneliaAdsError;

/**
 * Defines a common interface for all provider ad parsers.
 * It will take a response and request format generically
 * and returns an `AdData` strongly typed data
 */
public interface ZalneliaAdsParser {
    /**
     * Implementations report malformed or unsupported responses by throwing ZalneliaAdsError
     * instead of returning null.
     */
    AdData parseResponse(String response, AdFormat requestFormat) throws ZalneliaAdsError;
}
