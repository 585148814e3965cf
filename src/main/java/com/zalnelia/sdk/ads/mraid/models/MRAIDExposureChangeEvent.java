/*
 * Carries one exposure update for an MRAID ad: the exposed percentage, the visible rectangle and
 * optional occluding rectangles, all in pixels. toJson turns it into the JSON string for the ad's
 * JavaScript, converting each rectangle to dp with the supplied DensityUtil.
 */
package com.zalnelia.sdk.ads.mraid.models;

import com.zalnelia.sdk.ads.utils.device.DensityUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MRAIDExposureChangeEvent {

    public double exposurePercentage;
    public MRAIDRect mraidRect;
    public MRAIDRect[] occlusionRectangles;
    public DensityUtil densityUtil;

    public MRAIDExposureChangeEvent(double exposurePercentage, MRAIDRect screenRect,
                                    MRAIDRect[] occlusionRect,
                                    DensityUtil densityUtil) {
        this.exposurePercentage = exposurePercentage;
        this.mraidRect = screenRect;
        this.occlusionRectangles = occlusionRect;
        this.densityUtil = densityUtil;
    }

    public String toJson() {
        final JSONObject json = new JSONObject();
        final JSONArray occlusionRectanglesArray = new JSONArray();
        try {
            // The key is "exposedPercentage", and the value is written as given, with no range
            // check.
            json.put("exposedPercentage", exposurePercentage);
            json.put("visibleRectangle", toJsonObject(mraidRect));
            // A null array leaves the key out entirely, while an empty array writes an empty list.
            if (occlusionRectangles != null) {
                for (MRAIDRect rect : occlusionRectangles) {
                    occlusionRectanglesArray.put(toJsonObject(rect));
                }
                json.put("occlusionRectangles", occlusionRectanglesArray);
            }
        } catch (JSONException e) {
            // ignored; whatever was built so far is returned
        }
        return json.toString();
    }

    /**
     * Each rectangle becomes x and y from its left and top edges plus width and height, all passed
     * through pxToDp; densityUtil must be non-null.
     */
    public JSONObject toJsonObject(MRAIDRect rect) throws JSONException{
        final JSONObject rectObject = new JSONObject();

        rectObject.put("x", densityUtil.pxToDp(rect.left));
        rectObject.put("y", densityUtil.pxToDp(rect.top));
        rectObject.put("width", densityUtil.pxToDp(rect.width()));
        rectObject.put("height", densityUtil.pxToDp(rect.height()));

        return rectObject;
    }
}
