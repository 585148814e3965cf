package com.zalnelia.sdk.ads.core.banner.visibilitytracker;

import android.graphics.Rect;

/**
 * An ad whose visibility on screen is tracked by {@link AdVisibilityTracker}.
 */
public interface VisibilityTrackableAd {

    /**
     * Whether the ad's view is shown at all.
     */
    boolean isVisible();

    /**
     * The ad's rectangle on screen in pixels; an empty rect means the whole ad counts once it is
     * visible.
     */
    Rect positionOnScreen();

    /**
     * Receives the visible percentage (0 to 100) after each layout or scroll change.
     */
    void onVisibilityResult(int percent);
}
