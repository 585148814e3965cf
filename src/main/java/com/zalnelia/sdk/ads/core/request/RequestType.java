/*
 * The kinds a BaseRequest is tagged with, returned by getRequestType.
 */
package com.zalnelia.sdk.ads.core.request;

public enum RequestType {
    INIT, STATIC, VAST, TRACKING
}
