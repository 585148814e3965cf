package com.zalnelia.sdk.ads.mraid.models;

/**
 * Position and size of the ad in dp, as mraid.setCurrentPosition and setDefaultPosition take them.
 */
public class MRAIDPosition {

    public int x;
    public int y;
    public int width;
    public int height;

    public MRAIDPosition(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * E.g. {"x":0,"y":50,"width":320,"height":50}.
     */
    public String toJson() {
        // The fields are ints, so the hand-built string needs no quoting or escaping.
        return "{\"x\":" + x + ",\"y\":" + y + ",\"width\":" + width + ",\"height\":" + height + "}";
    }
}
