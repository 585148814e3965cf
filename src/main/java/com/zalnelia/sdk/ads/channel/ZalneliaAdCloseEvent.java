/*
 * Field-less ad event: subscribers act on its class alone, with no payload.
 */
package com.zalnelia.sdk.ads.channel;

public class ZalneliaAdCloseEvent implements ZalneliaAdEvent {

    public ZalneliaAdCloseEvent() {
    }
}
