package com.zalnelia.sdk.ads.core.banner.parser;

import android.util.AttributeSet;

import com.zalnelia.sdk.ads.core.banner.BannerAdSize;

/**
 * Helper class for parsing xml attributes of a banner ad view
 */

public class BannerAdViewAttributeParser {

    public AttributeSet attributeSet;
    public String namespace = "http://schemas.android.com/apk/res-auto";

    /**
     * Constructor
     * @param attributeSet attributeSet from the view
     */
    public BannerAdViewAttributeParser(AttributeSet attributeSet) {
        this.attributeSet = attributeSet;
    }

    /**
     * Returns the BannerAdSize from the xml attributes
     */
    public BannerAdSize getBannerAdSize() {
        // Reads from the app's own res-auto namespace, so a plain android: prefixed adSize is not
        // picked up. A missing attribute gives SMART_BANNER.
        String adSize = attributeSet.getAttributeValue(namespace, "adSize");
        return BannerAdSize.getBannerAdSizeByName(adSize);
    }

    /**
     * Returns the placementId from the xml attributes
     */
    public String getPlacementId() {
        // Returns null when the layout sets no placementId.
        return attributeSet.getAttributeValue(namespace, "placementId");
    }
}
