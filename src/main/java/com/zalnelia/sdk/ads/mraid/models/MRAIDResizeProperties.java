/*
 * Immutable resize request for an MRAID ad; apply parses a JSON object into a new instance,
 * keeping this instance's allowOffscreen when that key is absent.
 */
package com.zalnelia.sdk.ads.mraid.models;

import org.json.JSONException;
import org.json.JSONObject;

public class MRAIDResizeProperties {

    public final int width;
    public final int height;
    public final int offsetX;
    public final int offsetY;
    public final boolean allowOffscreen;

    /**
     * Defaults are zero size and zero offsets with offscreen placement allowed.
     */
    public MRAIDResizeProperties() {
        this(0, 0, 0, 0, true);
    }

    public MRAIDResizeProperties(int width, int height, int offsetX, int offsetY,
                                 boolean allowOffscreen) {
        this.width = width;
        this.height = height;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.allowOffscreen = allowOffscreen;
    }

    public MRAIDResizeProperties apply(final String json) throws JSONException {
        final JSONObject resizeJson = new JSONObject(json);
        boolean allowOffscreen = this.allowOffscreen;
        // All four integers are required: a missing or non-numeric one throws JSONException to the
        // caller, and fractional numbers are truncated, so 320.7 becomes 320.
        final int width = resizeJson.getInt("width");
        final int height = resizeJson.getInt("height");
        final int offsetX = resizeJson.getInt("offsetX");
        final int offsetY = resizeJson.getInt("offsetY");
        if (resizeJson.has("allowOffscreen")) {
            allowOffscreen = resizeJson.getBoolean("allowOffscreen");
        }
        return new MRAIDResizeProperties(width, height, offsetX, offsetY, allowOffscreen);
    }
}
