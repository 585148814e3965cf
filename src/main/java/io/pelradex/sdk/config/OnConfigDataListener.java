/*
 * Receives the game config results that ConfigDataCallbacks forwards when this listener is set.
 */
package io.pelradex.sdk.config;

import io.pelradex.sdk.utils.error.ErrorCodes;

public interface OnConfigDataListener {
    void ConfigDataUpdated();

    void ConfigError(ErrorCodes errorCode);

    void FirebaseRemoteConfigUpdated();
}
