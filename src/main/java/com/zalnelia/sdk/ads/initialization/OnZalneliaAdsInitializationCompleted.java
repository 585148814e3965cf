package com.zalnelia.sdk.ads.initialization;

/**
 * {@link OnZalneliaAdsInitializationCompleted} is the listener that notifies the client when
 * the ZalneliaAds module completed its initialization
 */
public interface OnZalneliaAdsInitializationCompleted {
    /**
     * Method that will be called upon initialization completion
     * @param initializationStatus the status of each initialized ad network
     */
    void onInitializationCompleted(InitializationStatus initializationStatus);
}
