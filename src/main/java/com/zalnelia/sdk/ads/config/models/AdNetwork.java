/*
 * Describes one ad network entry from the SDK config: a numeric id that ZalneliaSDKConfig looks
 * networks up by, the provider behind it, and a third-party flag.
 */
package com.zalnelia.sdk.ads.config.models;

import com.zalnelia.sdk.ads.providers.AdProvider;

public class AdNetwork {

    public int id;
    public AdProvider name;
    public boolean isThirdParty;

    public AdNetwork(int id, AdProvider name, boolean isThirdParty) {
        this.id = id;
        this.name = name;
        this.isThirdParty = isThirdParty;
    }

    public int getId() {
        return id;
    }

    public AdProvider getName() {
        return name;
    }

    public boolean isThirdParty() {
        return isThirdParty;
    }
}
