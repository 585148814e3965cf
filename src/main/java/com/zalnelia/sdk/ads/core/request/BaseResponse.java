/*
 * Base for parsed responses, carrying the requested format and an error code with its flag. Both
 * error fields are public and have no setters here, so subclasses assign them directly.
 * validResponse judges a JSON reply against the URL it came from.
 */
package com.zalnelia.sdk.ads.core.request;

import com.zalnelia.sdk.ads.utils.error.ErrorCodes;

import org.json.JSONObject;

/**
 * Base class for standard response objects.
 */
public abstract class BaseResponse {

    public AdFormat adFormat;
    public ErrorCodes error;
    public boolean isError;

    public BaseResponse(AdFormat adFormat) {
        this.adFormat = adFormat;
    }

    public AdFormat getAdFormat() {
        return adFormat;
    }

    public void setAdFormat(AdFormat adFormat) {
        this.adFormat = adFormat;
    }

    public ErrorCodes getError() {
        return error;
    }

    public boolean isError() {
        return isError;
    }

    public abstract boolean validResponse(JSONObject response, String url);
}
