/*
 * Produces a new random UUID in its standard text form on every call.
 */
package com.zalnelia.sdk.ads.utils;

import java.util.UUID;

public class ZalneliaUUID {

    public String generateUUID() {
        return UUID.randomUUID().toString();
    }
}
