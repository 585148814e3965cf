package io.pelradex.sdk;

/**
 * The backend environment the SDK talks to.
 */
public enum PelradexEnvironment {
    /**
     * getName gives the lower-case form, while name() gives the constant, such as PRODUCTION.
     */
    PRODUCTION("production"),
    STAGING("staging");

    private final String name;

    PelradexEnvironment(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
