/*
 * Hosts an ad web view that fills a frame layout and turns its web client events into listener
 * callbacks. A finished page becomes load finished, a main-frame error becomes a load error, and
 * every navigation becomes a click. Each layout pass also notifies the listener. The listener is
 * read at each callback and may be null, in which case events are dropped. destroy clears both the
 * listener and the web view, so loadAd must not be called afterwards.
 */
package com.zalnelia.sdk.ads.core.ui.AdView;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.zalnelia.sdk.ads.core.base.web.AdWebView;
import com.zalnelia.sdk.ads.utils.error.ZalneliaAdsError;
import com.zalnelia.sdk.ads.utils.error.ErrorCodes;

public class HTMLAdView extends FrameLayout implements AdView {

	public AdWebView adWebView;
	public AdViewListener adViewStateListener;

	public HTMLAdView(Context context, AdWebView adWebView) {
		super(context);
		this.adWebView = adWebView;
		this.adWebView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT));
		// Installs the client below so that page events and link taps reach the listener; the web
		// view then becomes the only child.
		this.adWebView.setWebViewClient(new AdWebViewClient());
		addView(this.adWebView);
	}

	public void setAdViewListener(AdViewListener listener) {
		this.adViewStateListener = listener;
	}

	public View getAdView() {
		return this;
	}

	@Override
	public void onLayout(boolean changed, final int left, final int top,
							final int right, final int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Fires on every layout pass, not only the first, so the listener can be called many
		// times.
		if (adViewStateListener != null) {
			adViewStateListener.onAdViewLaidOut();
		}
	}

	public void loadAd(String html) {
		// The HTML markup itself is loaded, resolved against this base URL.
		adWebView.loadDataWithBaseURL("https://ad.northwind-ads.example/adm",html,"text/html","UTF-8", null );
	}

	/**
	 * Clears the listener first so that no callback fires during cleanup, then releases the web
	 * view and removes it from the layout.
	 */
	public void destroy() {
		adViewStateListener = null;
		adWebView.cleanUp();
		adWebView = null;
		this.removeAllViews();
	}

	public class AdWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (adViewStateListener != null) {
				adViewStateListener.onAdViewClicked(url);
			}
			// Returning true keeps the web view from navigating, so the ad page stays on screen
			// while the listener handles the URL.
			return true;
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Reports success on each finished page load; it does not check whether an error
			// callback fired first.
			if (adViewStateListener != null) {
				adViewStateListener.onAdViewLoadFinished();
			}
		}

		/**
		 * Only an error of the ad's own page is reported as an ad load failure; a failed
		 * subresource such as an image or tracker is not.
		 */
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request,
									WebResourceError error) {
			if (adViewStateListener != null && request.isForMainFrame()) {
				adViewStateListener.onAdViewLoadError(
					new ZalneliaAdsError(ErrorCodes.AdHtmlNotLoaded));
			}
		}
		@Override
		public void onReceivedHttpError(WebView view, WebResourceRequest request,
										WebResourceResponse webResourceResponse) {
			// HTTP error statuses follow the same main-frame rule as network errors and map to the
			// same error code.
			if (adViewStateListener != null && request.isForMainFrame()) {
				adViewStateListener.onAdViewLoadError(
					new ZalneliaAdsError(ErrorCodes.AdHtmlNotLoaded));
			}
		}

	}
}
