package com.zalnelia.sdk.ads.utils.url;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Utils related to URLs.
 *
 */
public class ZalneliaURLUtils {

    /**
     * Converts a query string to a map.
     *
     * @param url the URL to work with.
     * @return a Hashmap with the key value pairs.
     * @throws UnsupportedEncodingException in case an encoding error occurs.
     */
    public Map<String, String> convertQueryStringToMap(final String url) throws UnsupportedEncodingException {
        final Map<String, String> map = new HashMap<>();
        if (url != null && !url.isEmpty()) {
            // Pairs are split on '&' only; an empty segment such as the one between "&&" still
            // yields an entry whose name is the empty string.
            for (final String param : url.split("&")) {
                final int index = param.indexOf("=");

                // A leading '=' (index 0) is treated as no separator, so "=x" becomes the name
                // "=x" with a null value.
                String name = index > 0 ? param.substring(0, index) : param;
                // The value is null both when '=' is absent and when nothing follows it, so "a"
                // and "a=" both map to null.
                String value = index > 0 && param.length() > index + 1 ? param.substring(index + 1) : null;

                // Decoding happens after splitting, so encoded "%26" or "%3D" inside a name or
                // value does not create extra pairs; '+' decodes to a space.
                name = URLDecoder.decode(name, "UTF-8");
                if (value != null) {
                    value = URLDecoder.decode(value, "UTF-8");
                }
                // HashMap keeps the last occurrence of a repeated name, so "a=1&a=2" maps "a" to
                // "2".
                map.put(name, value);
            }
        }
        return map;
    }

}
