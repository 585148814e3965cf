package com.zalnelia.sdk.ads.core.banner;

import android.content.Context;

import com.zalnelia.sdk.ads.internal.SDKDependencyProvider;
import com.zalnelia.sdk.ads.utils.device.DensityUtil;
import com.zalnelia.sdk.ads.utils.device.DeviceInfo;

/**
 * A class to hold predefined sizes of Banner ad and creating ad size with custom values.
 */
public class BannerAdSize {
    /**
     * The third argument is the size name passed on with the request; width and height are in dp.
     */
    public static final BannerAdSize BANNER = new BannerAdSize(320, 50, "320x50_mb");
    public static final BannerAdSize MEDIUM_RECTANGLE = new BannerAdSize(300, 250, "300x250_as");
    public static final BannerAdSize FULL_BANNER = new BannerAdSize(468, 60, "468x60_as");
    public static final BannerAdSize LARGE_BANNER = new BannerAdSize(320, 100, "320x100_as");
    public static final BannerAdSize LEADERBOARD = new BannerAdSize(728, 90, "728x90_as");
    // -1 is full width, -2 is auto height
    public static final BannerAdSize SMART_BANNER = new BannerAdSize(-1, -2, "smart_banner");

    /**
     * Must stay ascending with the smallest first; getClosestWidthDpToAccepted falls back to index
     * 0.
     */
    public static int[] bannerAcceptedWidthDps = new int[]{300, 320, 468, 728};
    public int width;
    public int height;
    public String size;
    public DensityUtil densityUtil;
    public DeviceInfo deviceInfo;

    /**
     * Creates and returns Banner ad size by value of the string passed matching SDK's predefined Banner sizes
     *
     * @param apiBannerAdResponseSize value of the string to match the Banner ad size.
     *                                {@link #SMART_BANNER} used by default when no matching string found
     * @return Banner ad size
     */
    public static BannerAdSize getBannerAdSizeByName(String apiBannerAdResponseSize) {

        // A missing (null) or unknown name falls back to SMART_BANNER.
        if (apiBannerAdResponseSize == null) {
            return SMART_BANNER;
        }
        switch (apiBannerAdResponseSize) {
            case "BANNER":
                return BANNER;
            case "MEDIUM_RECTANGLE":
                return MEDIUM_RECTANGLE;
            case "FULL_BANNER":
                return FULL_BANNER;
            case "LARGE_BANNER":
                return LARGE_BANNER;
            case "LEADERBOARD":
                return LEADERBOARD;
            default:
                return SMART_BANNER;
        }
    }

    public BannerAdSize(int width, int height) {
        // Example: (-1, -2) gives "FULLxAUTO_as", and (320, 50) gives "320x50_as".
        this(width, height, (width == -1 ? "FULL" : String.valueOf(width)) + "x" +
                (height == -2 ? "AUTO" : String.valueOf(height)) + "_as");
    }

    public BannerAdSize(int width, int height, String size) {
        this(width, height, size, SDKDependencyProvider.getDensityUtil(), SDKDependencyProvider.getDeviceInfo());
    }

    public BannerAdSize(int width, int height, String size, DensityUtil densityUtil, DeviceInfo deviceInfo) {
        // Negatives other than the markers -1 and -3 for width and -2 and -4 for height are
        // rejected.
        if (width < 0 && width != -1 && width != -3) {
            throw new IllegalArgumentException("Invalid width for AdSize: " + width);
        }
        if (height < 0 && height != -2 && height != -4) {
            throw new IllegalArgumentException("Invalid height for AdSize: " + height);
        }
        this.width = width;
        this.height = height;
        this.size = size;
        this.densityUtil = densityUtil;
        this.deviceInfo = deviceInfo;
    }

    /**
     * Get the width of Ad size in density-independent pixels.
     *
     * @param context not used
     * @return Width of Ad size in density-independent pixels
     */
    public int getWidth(Context context) {
        return width == -1 ?
                getClosestWidthDpToAccepted(densityUtil.pxToDp(deviceInfo.getDeviceWidth())) : width;
    }

    /**
     * Get the height of Ad size in density-independent pixels.
     *
     * @param context not used
     * @return Height of Ad size in density-independent pixels
     */
    public int getHeight(Context context) {
        // Auto height by device height in dp: up to 400 gives 32, up to 720 gives 50, otherwise
        // 90.
        return height == -2 ? densityUtil.pxToDp(deviceInfo.getDeviceHeight()) <= 400 ? 32 :
                (densityUtil.pxToDp(deviceInfo.getDeviceHeight()) <= 720) ? 50 : 90 : height;
    }

    /**
     * @return Width of Ad size in screen display pixels.
     */
    public int getWidthInPixels() {
        return width == -1 ?
                densityUtil.dpToPx(getClosestWidthDpToAccepted(densityUtil.pxToDp(deviceInfo.getDeviceWidth()))) :
                densityUtil.dpToPx(width);
    }

    /**
     * @return Height of Ad size in screen display pixels.
     */
    public int getHeightInPixels() {
        // Same height steps as getHeight, converted to pixels; other markers such as -4 are
        // converted as they stand.
        return height == -2 ?
                densityUtil.dpToPx(densityUtil.pxToDp(deviceInfo.getDeviceHeight()) <= 400 ? 32.0F
                        : (densityUtil.pxToDp(deviceInfo.getDeviceHeight()) <= 720) ? 50.0F : 90.0F) :
                densityUtil.dpToPx(height);
    }

    public String getSize() {
        return size;
    }

    /**
     * Get the closest accepted width in density-independent pixels that is not larger than the device width so that
     * it can be used to calculate the actual display pixels (See: {@link BannerAdSize#getWidthInPixels()}) of the
     * banners with full width.
     *
     * @param deviceWidthInDps Device width in density-independent pixels
     * @return Closest width in density-independent pixels
     */
    public int getClosestWidthDpToAccepted(int deviceWidthInDps) {
        // Picks the nearest accepted width not above the device width; if all are wider, 300 is
        // kept. Example: 360 dp gives 320, 1000 dp gives 728.
        int matchWidthDp = bannerAcceptedWidthDps[0];
        int distance = Math.abs(bannerAcceptedWidthDps[0] - deviceWidthInDps);

        for (int acceptedWidth : bannerAcceptedWidthDps) {
            int acceptedWidthDistance = Math.abs(acceptedWidth - deviceWidthInDps);

            if (acceptedWidthDistance < distance) {
                if (acceptedWidth <= deviceWidthInDps) {
                    distance = acceptedWidthDistance;
                    matchWidthDp = acceptedWidth;
                }
            }
        }
        return matchWidthDp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BannerAdSize)) return false;

        BannerAdSize that = (BannerAdSize) o;

        // Only dimensions are compared, so sizes with different names but equal width and height
        // are equal.
        return width == that.width && height == that.height;
    }

    @Override
    public int hashCode() {
        // Example: 320x50 hashes to 587; consistent with equals because both use only width and
        // height.
        int result = width;
        result = 217 + result + height;
        return result;
    }
}
