package com.zalnelia.sdk.ads.core.base;

/**
 * One ad as the ad server answered it; filled by the provider's parser.
 */
public class AdData {

    /**
     * "image", "html" or "vast"; adm holds the image URL, the markup or the VAST XML accordingly.
     */
    public String type;
    public String adm;
    public String clickUrl;
    public String burl;
    public String crid;
    public boolean mraid;
    public boolean videoCloseButton;

    /**
     * The getters return the fields as they are, so a field left unset reads as null or false.
     */
    public String getType() {
        return type;
    }

    public String getAdm() {
        return adm;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public String getBurl() {
        return burl;
    }

    public String getCrid() {
        return crid;
    }

    public boolean isMraidAd() {
        return mraid;
    }

    public boolean isWithVideoCloseButton() {
        return videoCloseButton;
    }
}
