/*
 * Holds a mutable pairing of an ad provider with a NOT_READY or READY status, exposed both as
 * public fields and through plain getters and setters.
 */
package com.zalnelia.sdk.ads.providers.init;

import com.zalnelia.sdk.ads.providers.AdProvider;

public class InitializationStatus {

    public AdProvider adProvider;
    /**
     * Stays null after the no-argument constructor until setStatus is called.
     */
    public Status status;

    public enum Status {
        NOT_READY, READY
    }

    public InitializationStatus() {
    }

    public AdProvider getAdProvider() {
        return adProvider;
    }

    public Status getStatus() {
        return status;
    }

    public void setAdProvider(AdProvider adProvider) {
        this.adProvider = adProvider;
    }

    public void setStatus(Status status) {
        this.status = status;
    }
}
