/*
 * Shows a support web page in a WebView above two tappable bars holding the user ID and device ID,
 * with the whole layout built in code. onCreate collects platform, app, user and locale details
 * into a JSON object. It URL-encodes that object and appends it as one "data" query parameter to
 * the page address taken from the "webViewUrl" extra, or to defaultUrl. Back steps through the
 * page history before closing, and onDestroy clears the SDK's isShowingChildActivity flag.
 */
package io.pelradex.sdk.support;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.pelradex.sdk.utils.userid.UserIDGenerator;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupportActivity extends Activity {
    View line;
    WebView webView;
    TextView deviceIdTV, userIdTV;

    /**
     * Fallback page used when the intent has no "webViewUrl" extra.
     */
    String defaultUrl = "https://appsupport.example/hc/en-us";

    @Override
    public void onBackPressed() {
        // Back navigates inside the web page history first and only closes the activity when there
        // is nothing to go back to (or no page, when started without extras).
        if(webView != null && webView.canGoBack()){
            webView.goBack();
        }else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Everything is built only when extras exist. Without them no content view is set and
        // webView stays null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            final String url = bundle.getString("webViewUrl",null);
            // Expected to be JSON array text, which is parsed further down.
            String tags = bundle.getString("tags");

            RelativeLayout rootLayout = new RelativeLayout(this);
            rootLayout.setBackgroundColor(Color.TRANSPARENT);
            rootLayout.setPadding(0,0,0,0);
            rootLayout.setBackgroundColor(Color.WHITE);
            final Context context = this;

            RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            rootParams.setMargins(0, 0, 0, 0);

            // Views stack upward from the bottom: the user ID bar is pinned to the bottom, the
            // device ID bar sits above it, a 2 px line above that, and the WebView fills the rest.
            // Each view gets a generated id so the ABOVE rules can reference it.
            userIdTV = new TextView(this);
            // Fixed height of 200 pixels, not density-scaled.
            RelativeLayout.LayoutParams userIdTVLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 200);
            userIdTVLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            userIdTVLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
            userIdTV.setBackgroundColor(Color.parseColor("#424242"));
            userIdTV.setTextColor(Color.WHITE);
            userIdTV.setText("User ID:\n" + UserIDGenerator.getPelradexUserId(this));
            userIdTV.setPadding(10, 10, 10, 10);
            userIdTV.setId(View.generateViewId());
            userIdTV.setTextIsSelectable(true);
            userIdTV.setGravity(Gravity.CENTER);
            userIdTV.setTypeface(Typeface.SANS_SERIF);
            rootLayout.addView(userIdTV, userIdTVLP);

            // Copies the raw ID, read again from the generator, so the "User ID:" label shown in
            // the text is not included.
            userIdTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Copied Text", UserIDGenerator.getPelradexUserId(context));
                    clipboard.setPrimaryClip(clip);

                }
            });

            deviceIdTV = new TextView(this);
            RelativeLayout.LayoutParams deviceIdTVLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 200);
            deviceIdTVLP.addRule(RelativeLayout.ABOVE, userIdTV.getId());
            deviceIdTVLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
            deviceIdTV.setBackgroundColor(Color.parseColor("#424242"));
            deviceIdTV.setTextColor(Color.WHITE);
            deviceIdTV.setText("Device ID:\n" + UserIDGenerator.getUniqueDeviceId(this));
            deviceIdTV.setPadding(10, 10, 10, 10);
            deviceIdTV.setId(View.generateViewId());
            deviceIdTV.setTextIsSelectable(true);
            deviceIdTV.setGravity(Gravity.CENTER);
            deviceIdTV.setTypeface(Typeface.SANS_SERIF);
            rootLayout.addView(deviceIdTV, deviceIdTVLP);

            // Same copy behaviour as the user ID bar, for the device ID.
            deviceIdTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Copied Text", UserIDGenerator.getUniqueDeviceId(context));
                    clipboard.setPrimaryClip(clip);

                }
            });

            line = new View(this);
            RelativeLayout.LayoutParams lineLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 2);
            lineLayoutParams.addRule(RelativeLayout.ABOVE, deviceIdTV.getId());
            line.setBackgroundColor(Color.BLACK);
            line.setId(View.generateViewId());
            rootLayout.addView(line, lineLayoutParams);

            webView = new WebView(this);
            webView.setBackgroundColor(Color.TRANSPARENT);

            // Uses the activity's field, not the callback parameter, to reset the background once
            // each page finishes.
            webView.setWebViewClient(new WebViewClient(){
                @Override
                public void onPageFinished(WebView webView, String url) {
                    SupportActivity.this.webView.setBackgroundColor(Color.TRANSPARENT);
                }
            });

            RelativeLayout.LayoutParams webViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            webViewLayoutParams.addRule(RelativeLayout.ABOVE,line.getId());

            webView.setLayoutParams(webViewLayoutParams);
            // Clearing the cache and history makes every opening fetch fresh content, and Back on
            // the first page closes the activity.
            webView.clearCache(true);
            webView.clearHistory();
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.setBackgroundColor(Color.TRANSPARENT);
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

            rootLayout.addView(webView, webViewLayoutParams);

            // Example: {"platform":"android",...,"tags":[]} becomes
            // %7B%22platform%22%3A%22android%22... after encoding, and spaces such as the one in
            // deviceModel become "+".
            JSONObject urlParams = new JSONObject();

            // A JSONException, for example from tags text that is not a JSON array, stops filling
            // at that point. Keys already put remain and are still sent.
            try {
                urlParams.put("platform", "android");
                urlParams.put("osVersion", Build.VERSION.RELEASE);
                urlParams.put("deviceModel", Build.MANUFACTURER + " " + Build.MODEL);
                urlParams.put("bundleId", PelradexSDK.getInstance(this).getApplicationPackageName());

                try {
                    // A missing package entry is recorded as "unknown" rather than aborting the
                    // remaining keys.
                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    urlParams.put("appVersion", pInfo.versionName);
                } catch (PackageManager.NameNotFoundException e) {
                    urlParams.put("appVersion", "unknown");
                    e.printStackTrace();
                }
                urlParams.put("uid", PelradexSDK.getInstance(this).getPelradexUID());
                urlParams.put("deviceId", UserIDGenerator.getUniqueDeviceId(this));

                Locale current = null;
                // From Android N onward the first locale of the configured list is used; older
                // versions read the single deprecated locale field.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    current = getResources().getConfiguration().getLocales().get(0);
                } else {
                    //noinspection deprecation
                    current = getResources().getConfiguration().locale;
                }

                urlParams.put("locale", current.toString());
                JSONArray tagsArray = new JSONArray();
                // No tags extra sends an empty array.
                urlParams.put("tags",tags != null ? new JSONArray(tags) : tagsArray);

            } catch (JSONException e) {
                LoggingUtil.e("Could not parse url parameters for Support WebView, opening webview with empty parameters.");
            }

            // If encoding fails, the address ends in "?data=" with nothing after it.
            String encodedUrlParams = "";
            try {
                encodedUrlParams = URLEncoder.encode(urlParams.toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                LoggingUtil.e("Could not encode url parameters for Support WebView, opening webview with empty parameters.");
            }

            // Example: the webViewUrl extra "X" with encoded text E loads "X?data=E", and a null
            // extra uses defaultUrl in the same way.
            String urlToLoad = (url != null ? url : defaultUrl) + "?data=" + encodedUrlParams;
            webView.loadUrl(urlToLoad);
            webView.setBackgroundColor(Color.TRANSPARENT);
            setTheme(android.R.style.Theme_Translucent_NoTitleBar);
            setContentView(rootLayout, rootParams);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the flag that displaySplashscreenView in SplashscreenManager sets before starting
        // its activity.
        PelradexSDK.getInstance(this).isShowingChildActivity = false;
    }
}
