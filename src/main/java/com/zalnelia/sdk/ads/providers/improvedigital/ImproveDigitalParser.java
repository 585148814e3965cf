/*
 * Turns the ad server's JSON text into an AdData with one Gson call and then checks it in two
 * steps. A missing or empty "adm" gives NoAdData. Any type other than the three in StaticValues
 * gives InvalidAdType. Because adm is checked first, a no-fill answer always reports NoAdData,
 * even when its type is also missing.
 */
package com.zalnelia.sdk.ads.providers.improvedigital;

import com.zalnelia.sdk.ads.core.base.AdData;
import com.zalnelia.sdk.ads.core.parser.ZalneliaAdsParser;
import com.zalnelia.sdk.ads.core.request.AdFormat;
import com.zalnelia.sdk.ads.utils.error.ErrorCodes;
import com.zalnelia.sdk.ads.utils.error.ZalneliaAdsError;
import com.zalnelia.sdk.ads.utils.values.StaticValues;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Reads the ad server's answer, a JSON object
 * {"type":"image"|"html"|"vast","adm":..,"clickUrl":..,"burl":..,"crid":..,"mraid":bool,"videoCloseButton":bool};
 * an answer without "adm" ({} is the server's no fill) is no ad.
 */
public class ImproveDigitalParser implements ZalneliaAdsParser {

    /**
     * Passed with every error so the error names the class that raised it.
     */
    public static final String ERROR_CONTEXT = "com.zalnelia.sdk.ads.providers.improvedigital.ImproveDigitalParser";

    /**
     * Public and not final, so the instance can be replaced after construction.
     */
    public Gson gson;

    public ImproveDigitalParser(Gson gson) {
        this.gson = gson;
    }

    @Override
    public AdData parseResponse(String response, AdFormat requestFormat) throws ZalneliaAdsError {
        AdData adData;
        try {
            // Gson returns null for empty input instead of throwing, and the null check below
            // catches that.
            adData = gson.fromJson(response, AdData.class);
        } catch (JsonParseException e) {
            // JsonParseException also covers Gson's syntax errors, so text that is not JSON ends
            // here as UnKnown.
            throw new ZalneliaAdsError(ErrorCodes.UnKnown, "Malformed ad response: " + e.getMessage(), ERROR_CONTEXT);
        }

        if (adData == null || adData.getAdm() == null || adData.getAdm().isEmpty()) {
            // requestFormat is used only in this message.
            throw new ZalneliaAdsError(ErrorCodes.NoAdData, "No " + requestFormat + " ad returned", ERROR_CONTEXT);
        }

        // A null type fails all three equals checks and is reported as "Unknown ad type: null".
        if (!StaticValues.IMAGE.equals(adData.getType()) && !StaticValues.HTML.equals(adData.getType())
                && !StaticValues.VAST.equals(adData.getType())) {
            throw new ZalneliaAdsError(ErrorCodes.InvalidAdType, "Unknown ad type: " + adData.getType(), ERROR_CONTEXT);
        }
        return adData;
    }
}
