/*
 * Writes debug log lines for outgoing ad requests, their responses and their errors, but only when
 * the debug flag given at construction is true. Each URL is cut at the first '?', so response and
 * error lines show only the part before the query. onRequest also lists the query pairs through
 * logMessageQueryParams. The BaseRequest overloads of onResponse and onError strip the query and
 * pass the URL to the String overloads, which do the logging.
 */
package com.zalnelia.sdk.ads.core.network;

import com.zalnelia.sdk.ads.core.request.BaseRequest;
import com.zalnelia.sdk.ads.utils.logging.LoggingUtilAds;

public class NetworkLogInterceptor {


    public boolean isDebugModeEnabled;

    public LoggingUtilAds loggingUtilAds;

    public NetworkLogInterceptor(LoggingUtilAds loggingUtilAds, boolean isDebugModeEnabled) {
        this.loggingUtilAds = loggingUtilAds;
        this.isDebugModeEnabled = isDebugModeEnabled;
    }

    /**
     * The method is always logged as GET; for example "h/ads?id=7" gives "--> GET h/ads", then
     * "QueryParameters: \nid : 7\n", then "--> END GET".
     */
    public void onRequest(BaseRequest request) {

        if (!isDebugModeEnabled) {
            return;
        }

        String[] split = request.getUrl().split("\\?");
        loggingUtilAds.debug(String.format("--> %s %s", "GET", split[0]));
        loggingUtilAds.debug(logMessageQueryParams(split));
        loggingUtilAds.debug(String.format("--> END %s", "GET"));
    }

    public void onResponse(int statusCode, String responseBody, BaseRequest request) {
        if (!isDebugModeEnabled) {
            return;
        }
        String[] split = request.getUrl().split("\\?");
        onResponse(statusCode, responseBody, split[0]);
    }

    public void onResponse(int statusCode, String responseBody,String url) {
        if (!isDebugModeEnabled) {
            return;
        }
        String[] split = url.split("\\?");
        loggingUtilAds.debug("<-- " + statusCode + " " + split[0]);
        loggingUtilAds.debug("Response: " + responseBody);
    }

    /**
     * The URL is split before any debug check, but the String overload checks the flag, so nothing
     * is logged when debug is off.
     */
    public void onError(int statusCode, String message, BaseRequest request) {
        String[] split = request.getUrl().split("\\?");
        onError(statusCode, message, split[0]);

    }

    public void onError(int statusCode, String message, String url) {
        if (!isDebugModeEnabled) {
            return;
        }
        String[] split = url.split("\\?");
        loggingUtilAds.debug("<-- " + statusCode + "  " + split[0]);
        loggingUtilAds.debug("Error: " + message);

        loggingUtilAds.debug("<-- END HTTP");
    }


    /**
     * Expects a URL already split on '?'; anything other than exactly two pieces, such as no '?'
     * or two of them, gives "No QueryParameters".
     */
    public String logMessageQueryParams(String[] url) {

        if (url.length != 2) {
            return "No QueryParameters";
        }
        String[] queryParams = url[1].split("&");

        StringBuilder params = new StringBuilder();
        params.append("QueryParameters: \n");
        for (String s : queryParams) {
            // Because split drops trailing empty strings, both "b=" and "b" give one piece and
            // print "b :  "; a pair with more than one '=' gives three or more pieces and is left
            // out.
            String[] keyValue = s.split("=");
            if (keyValue.length == 1) {
                params.append(keyValue[0]).append(" :  \n");
            } else if (keyValue.length == 2) {
                params.append(keyValue[0]).append(" : ").append(keyValue[1]).append("\n");
            }

        }

        return params.toString();

    }
}
