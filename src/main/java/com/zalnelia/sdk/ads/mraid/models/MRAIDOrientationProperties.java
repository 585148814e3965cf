/*
 * Immutable orientation settings for an MRAID ad. apply reads "key=value" pairs joined by "&" and
 * returns a new instance whose forceOrientation and allowOrientationChange come from the input
 * when present and from this instance otherwise; if reading a value throws, it returns this
 * instance unchanged.
 */
package com.zalnelia.sdk.ads.mraid.models;

import com.zalnelia.sdk.ads.utils.app.AppOrientation;

import java.util.LinkedHashMap;
import java.util.Map;

public class MRAIDOrientationProperties {

    public final boolean allowOrientationChange;
    public final AppOrientation forceOrientation;

    /**
     * Defaults allow orientation changes and force no orientation.
     */
    public MRAIDOrientationProperties() {
        this(true, AppOrientation.NONE);
    }

    public MRAIDOrientationProperties(boolean allowOrientationChange,
                                      AppOrientation forceOrientation) {
        this.allowOrientationChange = allowOrientationChange;
        this.forceOrientation = forceOrientation;
    }

    public MRAIDOrientationProperties apply(final String json) {
        AppOrientation forceOrientation = this.forceOrientation;
        boolean allowOrientationChange = this.allowOrientationChange;

        // split the "key=value&key=value" input into key/value pairs
        final Map<String, String> map = new LinkedHashMap<>();
        // Pairs with no "=" are skipped, a later duplicate key wins, and only the first "="
        // splits, so "a=b=c" gives key "a" and value "b=c"; a null input throws here, outside the
        // try.
        for (final String kv : json.split("&")) {
            final int delim = kv.indexOf("=");
            if (delim < 0) {
                continue;
            }
            map.put(kv.substring(0, delim), kv.substring(delim + 1));
        }
        try {
            if (map.containsKey("forceOrientation")) {
                forceOrientation = AppOrientation.fromStringName(map.get("forceOrientation"));
            }
            if (map.containsKey("allowOrientationChange")) {
                // Only "true" in any letter case gives true, so "yes" or "1" sets false.
                allowOrientationChange = Boolean.parseBoolean(
                        map.get("allowOrientationChange"));
            }
            return new MRAIDOrientationProperties(allowOrientationChange,
                    forceOrientation);
        } catch (Exception e) {
            // don't reset values when parsing exception occurs
        }
        return this;
    }
}
