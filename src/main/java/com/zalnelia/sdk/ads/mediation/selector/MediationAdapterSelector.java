/*
 * Hands out mediation adapters one network at a time, in the order of the given ad sources.
 * currentAdapterIndex starts at -1, meaning nothing is selected yet. getNextMediationAdapter moves
 * it forward, and the current-source getters read it, so they describe the source whose adapter
 * was handed out last. reset moves back to before the first source, so the list can be walked
 * again.
 */
package com.zalnelia.sdk.ads.mediation.selector;

import com.zalnelia.sdk.ads.config.models.AdSource;
import com.zalnelia.sdk.ads.internal.SDKDependencyProvider;
import com.zalnelia.sdk.ads.mediation.MediationAdapter;

import java.util.List;

public class MediationAdapterSelector {

    public List<AdSource> adSources;

    /**
     * -1 means no adapter has been handed out yet; otherwise it ranges from 0 to size-1.
     */
    public int currentAdapterIndex = -1;

    public MediationAdapterSelector(List<AdSource> adSources) {
        this.adSources = adSources;
    }

    public List<AdSource> getAdSources() {
        return adSources;
    }

    public AdSource getCurrentAdSource() {
        if (currentAdapterIndex == -1) {
            return null;
        } else {
            return adSources.get(currentAdapterIndex);
        }
    }

    public int getCurrentNetworkId() {
        if (currentAdapterIndex == -1) {
            return -1;
        } else {
            return adSources.get(currentAdapterIndex).getNetworkId();
        }
    }

    public MediationAdapter getNextMediationAdapter() {
        // A null or empty list returns null and leaves the index untouched.
        if(adSources != null && !adSources.isEmpty()) {
            // check for last element
            if ((currentAdapterIndex + 1) == adSources.size()) {
                return null;
            }

            // The index only advances after the end check, so it never passes size-1 and calls
            // made at the end keep returning null.
            currentAdapterIndex++;

            // Creates next mediation adapter
            return SDKDependencyProvider.getMediationAdapter(adSources.get(currentAdapterIndex).getNetworkId());
        }

        return null;
    }

    public void reset() {
        currentAdapterIndex = -1;
    }
}
