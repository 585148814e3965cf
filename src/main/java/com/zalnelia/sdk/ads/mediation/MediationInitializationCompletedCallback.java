/*
 * Receives the list of per-network statuses once an adapter finishes initializing.
 */
package com.zalnelia.sdk.ads.mediation;

import com.zalnelia.sdk.ads.initialization.AdNetworkStatus;

import java.util.List;

public interface MediationInitializationCompletedCallback {
    void onInitializationCompleted(List<AdNetworkStatus> adNetworkStatuses);
}
