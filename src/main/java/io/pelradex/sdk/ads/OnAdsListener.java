/*
 * Receives the more apps ad events that MoreAppsCallbacks forwards when this listener is set.
 */
package io.pelradex.sdk.ads;

public interface OnAdsListener {
    void AdsInitialized();

    void AdAvailable(String campaignName);

    void AdNotAvailable(String campaignName);

    void AdStart(String campaignName);

    void AdFinished(String campaignName);

    void OnAdTrigger();
}
