package com.zalnelia.sdk.ads.mraid.models;

/**
 * A rectangle in pixels, as android.graphics.Rect: right and bottom lie outside it.
 */
public class MRAIDRect {

    public int left;
    public int top;
    public int right;
    public int bottom;

    public MRAIDRect() {
    }

    public MRAIDRect(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public int width() {
        // E.g. left 10 and right 330 give 320. A right less than left gives a negative width, and
        // isEmpty is then true.
        return right - left;
    }

    public int height() {
        return bottom - top;
    }

    /**
     * A rect with no area, such as the one built with no arguments, is empty.
     */
    public boolean isEmpty() {
        return left >= right || top >= bottom;
    }
}
