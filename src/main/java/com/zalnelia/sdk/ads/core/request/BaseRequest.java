/*
 * Holds the settings every ad request shares: provider, Android context, format, request type and
 * result listener, all fixed by the constructor. Subclasses build the full URL in getUrl;
 * getBaseUrl derives the part without a query string from it.
 */
package com.zalnelia.sdk.ads.core.request;

import android.content.Context;

import com.zalnelia.sdk.ads.providers.AdProvider;

@SuppressWarnings("unused")
public abstract class BaseRequest {

    public AdProvider adProvider;
    public Context context;
    public AdFormat adFormat;
    public RequestType requestType;
    public RequestListener requestListener;

    public BaseRequest(Context context, AdFormat adFormat,
                       RequestType requestType,
                       RequestListener listener,
                       AdProvider adProvider) {
        this.context = context;
        this.adFormat = adFormat;
        this.requestType = requestType;
        this.requestListener = listener;
        this.adProvider = adProvider;
    }

    public AdProvider getAdProvider() {
        return adProvider;
    }

    /**
     * Returns the AdFormat passed at construction (not an AdType).
     */
    public AdFormat getAdFormat() {
        return adFormat;
    }

    public String getBaseUrl() {
        // The "?" is escaped because split takes a regular expression. Only the part before the
        // first "?" is kept, so "a/b?x=1" gives "a/b". A URL with no "?" comes back whole, and
        // "?x=1" gives an empty string.
        String[] baseUrlArray = getUrl().split("\\?");
        return baseUrlArray[0];
    }

    public RequestType getRequestType() {
        return requestType;
    }

    public abstract String getUrl();
}
