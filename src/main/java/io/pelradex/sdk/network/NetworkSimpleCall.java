/*
 * Performs a blocking HTTPS GET and hands back the response as text. makeNetworkCall sets an
 * 8-second read timeout and a 4-second connect timeout, and passes a 200 response to
 * readInputStreamToString. It logs the body of a 401, raises ConnectException for 502, 503 and
 * 504, and returns an empty string for every other status. The connection is disconnected whether
 * the call returns or throws.
 */
package io.pelradex.sdk.network;

import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;

public class NetworkSimpleCall
{
    /**
     * @param requestUrl actual requestUrl
     * @return the response body, or an empty string for a non-200 response
     * @throws ConnectException on a 502, 503 or 504 response
     */
    static String makeNetworkCall(String requestUrl) throws IOException
    {
        HttpsURLConnection urlConnection = null;

        try
        {
            if (requestUrl == null || requestUrl.isEmpty())
            {
                LoggingUtil.d("Request url is null or empty. Canceling request");
                // A null or empty URL is rejected before any connection is opened, with an
                // unchecked NullPointerException rather than an IOException.
                throw new NullPointerException();
            }

            LoggingUtil.d("Making network request with Url: " + requestUrl);

            URL url = new URL(requestUrl);
            // The cast requires an https URL; a plain http URL would fail here with
            // ClassCastException.
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setReadTimeout(8000);
            urlConnection.setConnectTimeout(4000);
            urlConnection.setDoInput(true);

            // This call sends the request and blocks until the status line arrives or a timeout
            // fires.
            int responseCode = urlConnection.getResponseCode();


            if (responseCode == HttpURLConnection.HTTP_OK)
            {
               return readInputStreamToString(urlConnection);
            }
            else
            {

               InputStream errorStream = urlConnection.getErrorStream();
               // The "\\Z" delimiter makes next() return the whole error body as one token; no
               // body or an empty one gives an empty string.
               Scanner errorScanner = errorStream == null ? null : new Scanner(errorStream).useDelimiter("\\Z");
               String errorString = errorScanner != null && errorScanner.hasNext() ? errorScanner.next() : "";

               // Unauthorized: log the error
               if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED)
               {
                  LoggingUtil.w("Response error: " + errorString);
               }

               // Service unavailable errors. Force a network error
               if (responseCode == HttpURLConnection.HTTP_BAD_GATEWAY || responseCode == HttpURLConnection.HTTP_UNAVAILABLE || responseCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT)
               {
                  // The message is a newline followed by the error body, so a 503 with body "down"
                  // gives "\ndown".
                  throw new ConnectException("\n" + errorString);
               }
            }
            // Reached by any other non-200 status, such as 404, and by a 401 after its body is
            // logged.
            return "";

        }
        catch (Exception e)
        {

            throw e;

        }
        finally
        {
            try
            {
                // Exceptions from disconnect are only printed, so they never replace the returned
                // body or the exception already in flight.
                urlConnection.disconnect();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }
    }

    /**
     * Throws the read error on to the caller when reading fails.
     */
    private static String readInputStreamToString(HttpURLConnection connection) throws IOException
    {
        String result = null;
        StringBuilder sb = new StringBuilder();
        InputStream inputStream = null;

        try
        {
            inputStream = new BufferedInputStream(connection.getInputStream());

            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

            String line;

            // readLine strips line terminators and the lines are appended directly, so a body
            // "a\nb" comes back as "ab".
            while ((line = reader.readLine()) != null)
            {
                sb.append(line);
            }

            result = sb.toString();
        }
        catch (Exception e)
        {
            // The read failure is logged and rethrown unchanged, and the finally block still
            // closes the stream.
            LoggingUtil.i("Error reading InputStream");
            throw e;
        }
        finally
        {
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                }
                catch (IOException e)
                {
                    LoggingUtil.i("Error closing InputStream");
                }
            }
        }

        return result;
    }
}
