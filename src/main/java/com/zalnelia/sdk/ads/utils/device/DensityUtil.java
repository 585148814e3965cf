/*
 * Converts dp to pixels and back with a fixed density factor, rounding by adding 0.5 before
 * truncating; at density 2.0, 10.3 dp gives 21 px.
 */
package com.zalnelia.sdk.ads.utils.device;

public class DensityUtil {

    public float density;

    public DensityUtil(float density) {
        this.density = density;
    }

    public int dpToPx(float dp) {
        return (int) (dp * density + 0.5f);
    }

    public int pxToDp(float px) {
        return (int) (px / density + 0.5f);
    }
}
