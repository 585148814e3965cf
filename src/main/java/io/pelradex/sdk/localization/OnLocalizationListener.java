/*
 * Java listener that LocalizationCallbacks calls, in place of Unity messages, with localization
 * results.
 */
package io.pelradex.sdk.localization;

import io.pelradex.sdk.utils.error.ErrorCodes;

public interface OnLocalizationListener {
    void LocalizationAvailable(String locale, boolean isDefaultLocale);

    void LocalizationNotAvailable();

    void LocalizationError(ErrorCodes errorCode);
}
