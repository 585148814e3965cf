/*
 * Turns the ad size name sent from JavaScript into a BannerAdSize constant by exact,
 * case-sensitive match.
 */
package com.zalnelia.sdk.ads.cordova.plugin.banner;

import com.zalnelia.sdk.ads.core.banner.BannerAdSize;

public class BannerAdSizeConverter {
    public static BannerAdSize convertToBannerAdSize(String adSize) {
        switch (adSize) {
            case "BANNER": return BannerAdSize.BANNER;
            case "LARGE_BANNER": return BannerAdSize.LARGE_BANNER;
            case "LEADERBOARD": return BannerAdSize.LEADERBOARD;
            case "MEDIUM_RECTANGLE": return BannerAdSize.MEDIUM_RECTANGLE;
            case "FULL_BANNER": return BannerAdSize.FULL_BANNER;
            case "SMART_BANNER": return BannerAdSize.SMART_BANNER;
        }

        // Unknown names such as "banner" fall back to BANNER instead of failing, though a null
        // name still throws in the switch.
        return BannerAdSize.BANNER;
    }
}
