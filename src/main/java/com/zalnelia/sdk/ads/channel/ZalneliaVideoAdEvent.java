/*
 * Ad event that holds one VideoAdEventType value, so this one class covers every listed video
 * progress point and the click.
 */
package com.zalnelia.sdk.ads.channel;

public class ZalneliaVideoAdEvent implements ZalneliaAdEvent {

    public enum VideoAdEventType {
        STARTED, FIRST_QUARTILE, CLICKED, MIDPOINT, THIRD_QUARTILE, ALL_ADS_COMPLETED
    }

    public VideoAdEventType videoAdEventType;

    public ZalneliaVideoAdEvent(VideoAdEventType videoAdEventType) {
        this.videoAdEventType = videoAdEventType;
    }

    public VideoAdEventType getVideoAdEventType() {
        return videoAdEventType;
    }
}
