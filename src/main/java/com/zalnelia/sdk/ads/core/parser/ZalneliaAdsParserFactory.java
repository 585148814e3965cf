/*
 * Returns the parser registered for an ad provider in a map supplied at construction, and throws
 * ZalneliaAdsError with NoAdsParserFound when the provider has no entry.
 */
package com.zalnelia.sdk.ads.core.parser;

import com.zalnelia.sdk.ads.providers.AdProvider;
import com.zalnelia.sdk.ads.utils.error.ZalneliaAdsError;
import com.zalnelia.sdk.ads.utils.error.ErrorCodes;

import java.util.Map;

public class ZalneliaAdsParserFactory {

    public Map<AdProvider, ZalneliaAdsParser> zalneliaAdsParserMap;

    public ZalneliaAdsParserFactory(Map<AdProvider, ZalneliaAdsParser> zalneliaAdsParserMap) {
        this.zalneliaAdsParserMap = zalneliaAdsParserMap;
    }

    public ZalneliaAdsParser getZalneliaAdParser(AdProvider adProvider) throws ZalneliaAdsError {

        // Checks containsKey rather than testing get for null, so a provider mapped to null
        // returns null instead of throwing.
        if (!zalneliaAdsParserMap.containsKey(adProvider)) {
            throw new ZalneliaAdsError(ErrorCodes.NoAdsParserFound);
        }
        return zalneliaAdsParserMap.get(adProvider);
    }
}
