/*
 * The single callback through which full-screen ad presenters hand ad events to their host.
 */
package com.zalnelia.sdk.ads.fullscreenad;

import com.zalnelia.sdk.ads.channel.ZalneliaAdEvent;

public interface FullScreenAdListener {

    void onZalneliaAdEvent(ZalneliaAdEvent adEvent);
}
