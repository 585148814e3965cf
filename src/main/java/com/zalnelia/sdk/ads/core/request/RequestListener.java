/*
 * Receives a request's outcome, either the result string or an ErrorCodes failure.
 */
package com.zalnelia.sdk.ads.core.request;

import com.zalnelia.sdk.ads.utils.error.ErrorCodes;

public interface RequestListener {
    void onSuccess(String result);

    void onFailure(ErrorCodes error);
}
