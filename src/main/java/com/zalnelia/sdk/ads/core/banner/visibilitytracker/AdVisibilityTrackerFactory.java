package com.zalnelia.sdk.ads.core.banner.visibilitytracker;

import android.view.ViewTreeObserver;

/**
 * Creates {@link AdVisibilityTracker}s; a new tracker is needed for each ad view.
 */
public class AdVisibilityTrackerFactory {

    /**
     * Each call returns a new tracker bound to the given ad and observer.
     */
    public AdVisibilityTracker createAdVisibilityTracker(VisibilityTrackableAd visibilityTrackableAd, ViewTreeObserver viewTreeObserver) {
        return new AdVisibilityTracker(visibilityTrackableAd, viewTreeObserver);
    }
}
