package com.zalnelia.sdk.ads.core.base.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

/**
 * WebView for ad creatives: JavaScript is on, as html and MRAID creatives need it.
 */
public class AdWebView extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public AdWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }

    /**
     * Stops the creative, detaches the view from its parent and destroys it; the view can't be used
     * afterwards.
     */
    public void cleanUp() {
        // The view is removed from its parent before destroy, as a WebView must leave the view
        // system first. The clients are cleared so nothing reaches them afterwards.
        stopLoading();
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
        setWebViewClient(null);
        setWebChromeClient(null);
        destroy();
    }
}
