package com.zalnelia.sdk.ads.core.banner.visibilitytracker;

import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.ViewTreeObserver;

/**
 * Reports the visible percentage of an ad on start and after each layout or scroll change of its
 * view tree, until destroyed.
 */
public class AdVisibilityTracker {

    public VisibilityTrackableAd visibilityTrackableAd;
    public ViewTreeObserver viewTreeObserver;
    /**
     * Each listener is built once and kept in a field, so destroy removes the same object that
     * start added.
     */
    public ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = this::checkVisibility;
    public ViewTreeObserver.OnScrollChangedListener onScrollChangedListener = this::checkVisibility;

    public AdVisibilityTracker(VisibilityTrackableAd visibilityTrackableAd, ViewTreeObserver viewTreeObserver) {
        this.visibilityTrackableAd = visibilityTrackableAd;
        this.viewTreeObserver = viewTreeObserver;
    }

    public void start() {
        // The observer of a view not yet attached is merged into the window's one on attach, and
        // the listeners move with it.
        viewTreeObserver.addOnGlobalLayoutListener(onGlobalLayoutListener);
        viewTreeObserver.addOnScrollChangedListener(onScrollChangedListener);
        checkVisibility();
    }

    /**
     * After destroy no result is reported, also from listeners that could not be removed because
     * their observer was merged.
     */
    public void destroy() {
        // A merged or dead observer is not alive, and removing listeners from it would throw
        // IllegalStateException.
        if (viewTreeObserver != null && viewTreeObserver.isAlive()) {
            viewTreeObserver.removeOnGlobalLayoutListener(onGlobalLayoutListener);
            viewTreeObserver.removeOnScrollChangedListener(onScrollChangedListener);
        }
        viewTreeObserver = null;
        visibilityTrackableAd = null;
    }

    private void checkVisibility() {
        // The ad is read once, so the null check and the report use the same ad even if destroy
        // clears the field meanwhile.
        VisibilityTrackableAd ad = visibilityTrackableAd;
        if (ad == null) {
            return;
        }
        int percent = 0;
        if (ad.isVisible()) {
            Rect position = ad.positionOnScreen();
            // An empty rect counts as fully visible and also never reaches the division by its
            // area.
            percent = position.isEmpty() ? 100 : getVisiblePercentage(position);
        }
        ad.onVisibilityResult(percent);
    }

    /**
     * Share of the rect that lies on the screen, e.g. a 100x50 rect with 25 rows below the screen
     * gives 50.
     */
    private int getVisiblePercentage(Rect position) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        Rect visible = new Rect(position);
        // On no overlap, intersect returns false and leaves the rect unchanged, so 0 is returned
        // before any use.
        if (!visible.intersect(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels)) {
            return 0;
        }
        // Long math keeps 100 times a large area from overflowing int; the result is at most 100.
        return (int) (100L * visible.width() * visible.height() / ((long) position.width() * position.height()));
    }
}
