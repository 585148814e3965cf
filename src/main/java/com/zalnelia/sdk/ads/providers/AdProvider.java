package com.zalnelia.sdk.ads.providers;

/**
 * Ad networks the SDK knows. The names are read from the config's adNetworks[].name as they are,
 * so AdMob keeps its mixed case.
 */
public enum AdProvider {
    NONE,
    IMPROVE_DIGITAL,
    /**
     * The constant is spelled as the config writes it, so renaming it breaks the name match.
     */
    AdMob
}
