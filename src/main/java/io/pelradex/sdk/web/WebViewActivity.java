package io.pelradex.sdk.web;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * Shows a splash screen page full screen. The page talks back through one JavaScript object,
 * window.PelradexSDK: close(), openShop(), sendData(payload), buy(skuId, campaignName),
 * getEventName() and getEventData().
 */
public class WebViewActivity extends Activity {
    WebView webView;
    String eventName;
    String eventData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // Missing extras are treated like a missing url.
        String url = bundle != null ? bundle.getString("webViewUrl") : null;
        eventName = bundle != null ? bundle.getString("eventName") : null;
        eventData = bundle != null ? bundle.getString("eventData") : null;

        // A splash screen answer without "url" has nothing to show.
        if (url == null) {
            LoggingUtil.e("The splash screen has no url.");
            // finish still leads to onDestroy, so splashScreenClosed follows this error.
            PelradexSDK.getInstance(this).getSplashScreenCallbacks().splashScreenError(ErrorCodes.SplashScreenLoadFailed);
            finish();
            return;
        }

        webView = new WebView(this);
        // Needed for the page to call window.PelradexSDK at all.
        webView.getSettings().setJavaScriptEnabled(true);
        // Only methods marked @JavascriptInterface are visible to the page. AppHost.splashPage
        // looks the object up by the same name.
        webView.addJavascriptInterface(new PelradexJavascriptInterface(), "PelradexSDK");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Called for the page itself, not for its images or scripts.
                LoggingUtil.e("The splash screen page could not be loaded: " + description);
                // finish leads to onDestroy, so a load error also ends with splashScreenClosed.
                PelradexSDK.getInstance(WebViewActivity.this).getSplashScreenCallbacks().splashScreenError(ErrorCodes.SplashScreenLoadFailed);
                finish();
            }
        });
        setContentView(webView);
        webView.loadUrl(url);

        // Reported as soon as loading starts, before the page has loaded; a load error can still
        // follow.
        PelradexSDK.getInstance(this).getSplashScreenCallbacks().splashScreenOpen();
    }

    /**
     * Every way of closing (the page, back, a load error) ends here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared on every way of closing, so the SDK may show another child activity.
        PelradexSDK.getInstance(this).isShowingChildActivity = false;
        PelradexSDK.getInstance(this).getSplashScreenCallbacks().splashScreenClosed();
    }

    /**
     * The page's JavaScript calls these on a background thread.
     */
    public class PelradexJavascriptInterface {

        @JavascriptInterface
        public void close() {
            // finish has to run on the UI thread, and JavaScript calls arrive on another thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }

        /**
         * The game is asked to open its shop, and the splash screen closes to show it.
         */
        @JavascriptInterface
        public void openShop() {
            PelradexSDK.getInstance(WebViewActivity.this).getSplashScreenCallbacks().splashScreenOpenShop();
            // The shop is reported first; splashScreenClosed follows later from onDestroy.
            close();
        }

        @JavascriptInterface
        public void sendData(String payload) {
            // The payload is passed on as given, on the JavaScript thread, not the main thread.
            PelradexSDK.getInstance(WebViewActivity.this).getSplashScreenCallbacks().splashScreenData(payload);
        }

        /**
         * The game is asked to start the purchase; the page stays open.
         */
        @JavascriptInterface
        public void buy(String skuId, String campaignName) {
            // Runs on the JavaScript thread, not the main thread.
            PelradexSDK.getInstance(WebViewActivity.this).getIapCallbacks().iapRequestPurchase(skuId, campaignName);
        }

        @JavascriptInterface
        public String getEventName() {
            // null when the intent had no "eventName".
            return eventName;
        }

        /**
         * The splash screen answer the page was opened for, as JSON text.
         */
        @JavascriptInterface
        public String getEventData() {
            return eventData;
        }
    }
}
