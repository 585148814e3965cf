/*
 * The operations MraidController needs from the view that hosts the ad: running script, measuring
 * its position and size on screen, resizing and restoring it, watching its layout and requesting a
 * screen orientation.
 */
package com.zalnelia.sdk.ads.mraid;

import android.view.ViewTreeObserver;

import com.zalnelia.sdk.ads.core.ui.AdView.AdView;
import com.zalnelia.sdk.ads.mraid.models.MRAIDRect;

public interface MraidView extends AdView {
    void addJavascriptInterface(Object object, String name);

    void closeFromResized();

    void evaluateJavascript(String injectJavaScript);

    /**
     * The controller subtracts this from screen y coordinates and from the device height when it
     * works out positions and the max size.
     */
    int getContentViewTop();

    int[] getLocationOnScreen();

    int getMRAIDViewHeight();

    int getMRAIDViewWidth();

    ViewTreeObserver getViewTreeObserver();

    MRAIDRect getVisibleRect();

    void loadJavaScriptViaUrl(String injectJavaScript);

    void resize(int width, int height, int xPosition, int yPosition);

    void setRequestedOrientation(int requestedOrientation);
}
