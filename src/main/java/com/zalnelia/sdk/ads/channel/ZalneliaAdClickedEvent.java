/*
 * Ad event that carries the URL of a click, stored as given, null included.
 */
package com.zalnelia.sdk.ads.channel;

public class ZalneliaAdClickedEvent implements ZalneliaAdEvent {
    public String url;

    public ZalneliaAdClickedEvent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
