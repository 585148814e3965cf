package com.zalnelia.sdk.ads.channel;

/**
 * Marker type for everything sent through an ZalneliaAdEventChannel.
 */
public interface ZalneliaAdEvent {
}
