/*
 * Hosts ad HTML in a web view placed inside this RelativeLayout and serves the MraidView calls:
 * loading markup, running JavaScript, and reporting the web view's size, screen location and
 * visible rectangle. Events from the web view client and the close button go to the
 * MRAIDViewListener given through setAdViewListener. resize moves the web view out of this layout
 * into a new container with a close button on the activity's content view, and closeFromResized
 * puts it back; both run as tasks on a main-thread handler. After destroy the listener and web
 * view are null, and evaluateJavascript and loadJavaScriptViaUrl then do nothing.
 */
package com.zalnelia.sdk.ads.mraid;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalnelia.sdk.ads.R;
import com.zalnelia.sdk.ads.core.base.web.AdWebView;
import com.zalnelia.sdk.ads.core.ui.AdView.AdViewListener;
import com.zalnelia.sdk.ads.internal.SDKDependencyProvider;
import com.zalnelia.sdk.ads.mraid.models.MRAIDRect;
import com.zalnelia.sdk.ads.utils.error.ZalneliaAdsError;
import com.zalnelia.sdk.ads.utils.error.ErrorCodes;
import com.zalnelia.sdk.ads.utils.logging.LoggingUtilAds;

public class MraidViewImpl extends RelativeLayout implements MraidView {

    /**
     * Side of the square close button in dp; addCloseRegion converts it to pixels through the
     * density utility.
     */
    public static final int CLOSE_REGION_SIZE = 36;

    /**
     * Receives page-load, click, layout, resize and close callbacks; set by setAdViewListener and
     * cleared to null by destroy.
     */
    public MRAIDViewListener mraidViewListener;
    public AdWebView adWebView;
    /**
     * Container made by the first resize to hold the web view and close button on the activity's
     * content view; removeResizeView clears it again, so a non-null value marks the resized state.
     */
    public RelativeLayout resizedView;
    public ImageButton closeRegion;
    /**
     * Refreshed on each layout and returned by getContentViewTop.
     */
    public int contentViewTop;
    /**
     * Bound to the main looper so resize and close work runs on the UI thread, and so destroy can
     * drop any of it still queued.
     */
    public Handler handler;

    public MraidViewImpl(Context context) {
        super(context);

        adWebView = new AdWebView(context);
        // The client forwards load results and navigations to the listener; see AdWebViewClient.
        adWebView.setWebViewClient(new AdWebViewClient());
        adWebView.setLayoutParams(new ViewGroup.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        addView(adWebView);

        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void evaluateJavascript(final String javascript) {
        if(adWebView != null) {
            if (!TextUtils.isEmpty(javascript)) {
                LoggingUtilAds.d("evaluating js: " + javascript);
                // The script's result string is only logged, never handed back to the caller.
                adWebView.evaluateJavascript(javascript, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        LoggingUtilAds.d("Evaluated JS: " + value);
                    }
                });
            }
        }
    }

    @Override
    public int[] getLocationOnScreen() {
        // getLocationOnScreen writes the web view's x into index 0 and y into index 1, in screen
        // pixels.
        final int[] locationArray = new int[] {0, 0};
        adWebView.getLocationOnScreen(locationArray);
        return locationArray;
    }

    @Override
    public int getMRAIDViewHeight() {
        return adWebView.getHeight();
    }

    @Override
    public int getMRAIDViewWidth() {
        return adWebView.getWidth();
    }

    @Override
    public MRAIDRect getVisibleRect() {
        final Rect rect = new Rect();
        // getGlobalVisibleRect returns false when no part of the web view is visible, and the
        // no-argument MRAIDRect is returned in that case.
        if (adWebView.getGlobalVisibleRect(rect)) {
            return new MRAIDRect(rect.left, rect.top, rect.right, rect.bottom);
        } else {
            return new MRAIDRect();
        }
    }

    @Override
    public void loadAd(String html) {
        // The base URL becomes the page's origin, against which relative URLs in the markup
        // resolve; the null last argument leaves the history URL at its default.
        adWebView.loadDataWithBaseURL("https://ad.adserver.example/", html, "text/html", "UTF-8", null);
    }

    @Override
    public void loadJavaScriptViaUrl(String script) {
        if(adWebView != null) {
            if (!TextUtils.isEmpty(script)) {
                LoggingUtilAds.d("loading url: " + script);
                // A "javascript:" URL runs the script in the loaded page instead of navigating,
                // and no result comes back.
                adWebView.loadUrl("javascript:" + script);
            }
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        final Rect content = new Rect();
        final Activity activity = (Activity)getContext();
        final Window window = activity.getWindow();
        // The visible display frame excludes the system bars, so its top serves as the fallback
        // when the content view cannot be found.
        window.getDecorView().getWindowVisibleDisplayFrame(content);
        final View viewContent = window.findViewById(Window.ID_ANDROID_CONTENT);
        contentViewTop = (viewContent != null) ? viewContent.getTop() : content.top;
        // Reported on the first layout only (isLaidOut turns true after it): the listener sets up
        // state, sizes and the ready event each time it is told.
        if (!isLaidOut() && mraidViewListener != null) {
            mraidViewListener.onAdViewLaidOut();
        }
    }

    @Override
    public void resize(final int width, final int height, final int offsetX, final int offsetY) {
        handler.post(() -> {
            // Only the first resize builds the container; later resizes while resized only change
            // its size and offset.
            if (resizedView == null) {
                resizedView = new RelativeLayout(getContext());
                // A view can have just one parent, so the web view is detached here before being
                // added to the container; addView would throw otherwise.
                removeAllViews();
                resizedView.addView(adWebView);
                addCloseRegion(resizedView);
                FrameLayout contentView
                        = getRootView().findViewById(Window.ID_ANDROID_CONTENT);
                contentView.addView(resizedView);
            }
            // The content view is a FrameLayout, so the offsets become margins from its top-left
            // corner: resize(320, 50, 0, 100) gives a 320 by 50 pixel box 100 pixels below its top
            // edge.
            FrameLayout.LayoutParams resizedParams = new FrameLayout.LayoutParams(
                    width, height);
            resizedParams.leftMargin = offsetX;
            resizedParams.topMargin = offsetY;
            resizedView.setLayoutParams(resizedParams);
            // Called on the main thread after the new layout parameters are set.
            mraidViewListener.onResizeComplete();
        });
    }

    @Override
    public void closeFromResized() {
        handler.post(() -> {
            // Empties the container first, which frees the web view to be added back here at full
            // size.
            removeResizeView();
            adWebView.setLayoutParams(new ViewGroup.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
            addView(adWebView);
        });
    }

    /**
     * Builds a transparent image button with the close icon, pinned to the top-right corner of the
     * given parent, whose click asks the listener to close the ad; the parent must be a ViewGroup.
     */
    private void addCloseRegion(View parent) {
        closeRegion = new ImageButton(getContext());
        closeRegion.setBackgroundColor(Color.TRANSPARENT);
        closeRegion.setImageResource(R.drawable.ic_close);
        closeRegion.setScaleType(ImageView.ScaleType.FIT_CENTER);
        closeRegion.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mraidViewListener.onMRAIDAdClose();
            }
        });
        int size = SDKDependencyProvider.getDensityUtil().dpToPx(CLOSE_REGION_SIZE);
        RelativeLayout.LayoutParams closeRegionParams =
                new RelativeLayout.LayoutParams(size, size);
        closeRegionParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeRegionParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeRegion.setLayoutParams(closeRegionParams);
        ((ViewGroup)parent).addView(closeRegion);
    }

    @Override
    public View getAdView() {
        // Returns this layout, which holds the web view whenever it is not resized.
        return this;
    }

    @Override
    public void setAdViewListener(AdViewListener adViewListener) {
        // The listener must implement MRAIDViewListener; any other AdViewListener throws
        // ClassCastException here.
        this.mraidViewListener = (MRAIDViewListener) adViewListener;
    }

    @Override
    public int getContentViewTop() {
        return contentViewTop;
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Ignored when the view was created with a non-Activity context.
        if(getContext() instanceof Activity) {
            ((Activity)getContext()).setRequestedOrientation(requestedOrientation);
        }
    }

    @Override
    public void addJavascriptInterface(Object injectedObject, String name) {
        // Makes the object's annotated methods callable from the page's JavaScript under the given
        // name.
        adWebView.addJavascriptInterface(injectedObject, name);
    }

    @Override
    public void destroy() {
        // Cleared first so callbacks arriving during teardown reach no listener.
        mraidViewListener = null;
        // Resize and close tasks still waiting would run on the destroyed web view, and a resized
        // container would stay on the activity's content view.
        handler.removeCallbacksAndMessages(null);
        if (resizedView != null) {
            removeResizeView();
        }
        // Detaching both clients before destroy stops further web view callbacks into this object.
        adWebView.setWebViewClient(null);
        adWebView.setWebChromeClient(null);
        adWebView.destroy();
        adWebView = null;
    }

    private void removeResizeView() {
        final Context context = getContext();
        // Detaches the web view and close button from the container.
        resizedView.removeAllViews();
        // The container is removed from the content view, and the fields reset, only when the
        // context is an Activity.
        if (getContext() instanceof Activity) {
            FrameLayout rootView = ((Activity) context).findViewById(android.R.id.content);
            rootView.removeView(resizedView);
            resizedView = null;
            closeRegion = null;
        }
    }

    /**
     * Forwards page completion, main-frame failures and every navigation request to the listener,
     * skipping each when no listener is set.
     */
    public class AdWebViewClient extends WebViewClient {

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (mraidViewListener != null) {
                mraidViewListener.onAdViewLoadFinished();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Only the ad's own page failing means the ad did not load; a failed image or
            // tracker inside it does not.
            if (mraidViewListener != null && request.isForMainFrame()) {
                mraidViewListener.onAdViewLoadError(new ZalneliaAdsError(ErrorCodes.AdHtmlNotLoaded));
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            // An HTTP error status for the ad page itself gets the same AdHtmlNotLoaded error as a
            // network failure.
            if (mraidViewListener != null && request.isForMainFrame()) {
                mraidViewListener.onAdViewLoadError(new ZalneliaAdsError(ErrorCodes.AdHtmlNotLoaded));
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation the page starts is reported as a click, and returning true keeps
            // the web view on the ad page.
            if (mraidViewListener != null) {
                mraidViewListener.onAdViewClicked(url);
            }
            return true;
        }
    }

    /**
     * Adds the resize-finished and close-button callbacks, used by resize and addCloseRegion, to
     * the base AdViewListener ones.
     */
    public interface MRAIDViewListener extends AdViewListener {
        void onResizeComplete();
        void onMRAIDAdClose();
    }
}
