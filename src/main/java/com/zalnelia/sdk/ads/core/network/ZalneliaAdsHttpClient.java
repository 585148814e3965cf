package com.zalnelia.sdk.ads.core.network;

import com.zalnelia.sdk.ads.utils.error.ZalneliaAdsError;
import com.zalnelia.sdk.ads.utils.error.ErrorCodes;
import com.zalnelia.sdk.ads.utils.logging.LoggingUtilAds;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public class ZalneliaAdsHttpClient {

    public static class Response {

        public int responseCode;
        public String response;
        public ZalneliaAdsError zalneliaAdsError;

        public Response(){
            // No Params Constructor
        }

        public Response(int responseCode, String response, ZalneliaAdsError zalneliaAdsError) {
            this.responseCode = responseCode;
            this.response = response;
            this.zalneliaAdsError = zalneliaAdsError;
        }

        public ZalneliaAdsError getException() {
            return zalneliaAdsError;
        }

        public String getResponse() {
            return response;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public boolean isSuccessful() {
            // Any 2xx counts as success; makeRequestCall reads the body of each, so one without a
            // body gives "".
            return responseCode >= 200 && responseCode <= 299;
        }
    }


    private String readInputStreamToString(HttpURLConnection connection) {
        String result = null;
        StringBuilder sb = new StringBuilder();
        InputStream is = null;

        try {
            is = new BufferedInputStream(connection.getInputStream());
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            // Lines are appended without separators, so newlines in the body are dropped; that is
            // fine for single-line JSON but changes multi-line text.
            String inputLine = "";
            while ((inputLine = br.readLine()) != null) {
                sb.append(inputLine);
            }
            result = sb.toString();
        } catch (Exception e) {
            // A read failure gives null, which makeRequestCall reports as a failed request.
            LoggingUtilAds.i("Error reading InputStream");
            result = null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    LoggingUtilAds.i("Error closing InputStream");
                }
            }
        }

        return result;
    }

    public Response makeRequestCall(String url) {

        Response response = new Response();
        HttpURLConnection c = null;

        try {
            // Null or empty URLs are reported as 400 with InvalidUrl, without opening a
            // connection.
            if (url == null || url.isEmpty()) {
                response.responseCode = HttpURLConnection.HTTP_BAD_REQUEST;
                response.zalneliaAdsError = new ZalneliaAdsError(ErrorCodes.InvalidUrl, "Url can't be null or empty");
                return response;
            }

            URL u = new URL(url);
            c = (HttpURLConnection) u.openConnection();
            c.setRequestMethod("GET");
            // Timeouts are in milliseconds: 4 s to connect and 8 s between reads.
            c.setReadTimeout(8000);
            c.setConnectTimeout(4000);
            c.setDoInput(true);


            int responseCode =  c.getResponseCode();
            response.responseCode = responseCode;

            if (response.isSuccessful()) {
                response.response = readInputStreamToString(c);
                if (response.response == null) {
                    throw new IOException("Error reading InputStream");
                }
            } else {

                // For other codes, the error body is read whole, because the "\\Z" delimiter
                // makes next() return everything up to the end of input; an answer without a
                // body gives "".
                InputStream error = c.getErrorStream();
                String errorStream = "";
                if (error != null) {
                    Scanner s = new Scanner(error);
                    s.useDelimiter("\\Z");
                    errorStream = s.hasNext() ? s.next() : "";
                }

                // Only 401 and 502/503/504 get a typed error; other codes keep the status code
                // with a null error.
                if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    response.zalneliaAdsError = new ZalneliaAdsError(ErrorCodes.UnAuthorized, errorStream);
                } else if (responseCode == HttpURLConnection.HTTP_BAD_GATEWAY || responseCode == HttpURLConnection.HTTP_UNAVAILABLE || responseCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
                    response.zalneliaAdsError = new ZalneliaAdsError(ErrorCodes.ConnectionError, errorStream);
                }

            }
        } catch (Exception e) {
            // Any exception, such as a failed connection or a body that could not be read, is
            // reported as 400 with UnKnown.
            response.responseCode = HttpURLConnection.HTTP_BAD_REQUEST;
            response.zalneliaAdsError = new ZalneliaAdsError(ErrorCodes.UnKnown, e.getMessage());
        } finally {
            if (c != null) {
                try {
                    // The connection is released on every path except the early invalid-URL
                    // return, where c is still null.
                    c.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return response;
    }
}
