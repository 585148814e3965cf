/*
 * Java-side receiver for splash screen events; when one is set, SplashScreenCallbacks calls one
 * method per event instead of messaging Unity.
 */
package io.pelradex.sdk.splashscreen;

import io.pelradex.sdk.utils.error.ErrorCodes;

public interface OnSplashScreenListener {
    void SplashScreenOpenShop();

    void SplashScreenOpen();

    void SplashScreenClosed();

    void SplashScreenAvailable(String type);

    void SplashScreenNotAvailable();

    void SplashScreenData(String payload);

    void SplashScreenError(ErrorCodes errorCode);
}
