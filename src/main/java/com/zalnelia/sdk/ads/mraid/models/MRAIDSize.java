package com.zalnelia.sdk.ads.mraid.models;

/**
 * A size in dp, as mraid.setScreenSize and setMaxSize take it.
 */
public class MRAIDSize {

    public int width;
    public int height;

    public MRAIDSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * E.g. {"width":360,"height":640}.
     */
    public String toJson() {
        // The fields are ints only, so the string is valid JSON as built.
        return "{\"width\":" + width + ",\"height\":" + height + "}";
    }
}
