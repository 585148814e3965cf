/*
 * Connects an MRAID ad's script running in an MraidView with the host app. View callbacks (load
 * finished, laid out, resize complete, close, click, error) are answered by injecting mraid.*
 * calls that push state, sizes, positions, placement type, location and exposure into the script.
 * The script calls back through the inner interface registered as "ws_ad" to read positions and
 * orientation and to trigger resizes and property updates. Both paths share mraidState, which
 * moves from LOADING to DEFAULT to RESIZED and back to DEFAULT. destroy drops the view and data,
 * so it has to be the last call.
 */
package com.zalnelia.sdk.ads.mraid;

import android.content.pm.ActivityInfo;
import android.location.Location;
import android.os.Build;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;

import com.zalnelia.sdk.ads.core.base.AdData;
import com.zalnelia.sdk.ads.core.location.ZalneliaLocationProvider;
import com.zalnelia.sdk.ads.mraid.internal.MraidHtmlProcessor;
import com.zalnelia.sdk.ads.mraid.models.MRAIDEvent;
import com.zalnelia.sdk.ads.mraid.models.MRAIDExposureChangeEvent;
import com.zalnelia.sdk.ads.mraid.models.MRAIDOrientationProperties;
import com.zalnelia.sdk.ads.mraid.models.MRAIDPlacementType;
import com.zalnelia.sdk.ads.mraid.models.MRAIDPosition;
import com.zalnelia.sdk.ads.mraid.models.MRAIDRect;
import com.zalnelia.sdk.ads.mraid.models.MRAIDResizeProperties;
import com.zalnelia.sdk.ads.mraid.models.MRAIDSize;
import com.zalnelia.sdk.ads.mraid.models.MRAIDState;
import com.zalnelia.sdk.ads.utils.app.AppInfo;
import com.zalnelia.sdk.ads.utils.app.AppOrientation;
import com.zalnelia.sdk.ads.utils.device.DensityUtil;
import com.zalnelia.sdk.ads.utils.device.DeviceInfo;
import com.zalnelia.sdk.ads.utils.error.ZalneliaAdsError;
import com.zalnelia.sdk.ads.utils.externalappintent.ExternalAppIntentHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class MraidController implements MraidViewImpl.MRAIDViewListener {

    public ExternalAppIntentHandler externalAppIntentHandler;

    public MraidView mraidView;
    public AdData adData;
    public MraidAdListener mraidAdListener;

    public MRAIDPlacementType mraidPlacementType;
    /**
     * Null until loadAd runs. setAndFireMraidStateChange changes it and tells the script; setState
     * changes it silently.
     */
    public MRAIDState mraidState;
    public MRAIDOrientationProperties mraidOrientationProperties;
    public MRAIDResizeProperties mraidResizeProperties;
    /**
     * Measured in dp once, when onAdViewLaidOut runs, and not refreshed after resizes.
     */
    public MRAIDPosition defaultPosition;

    /**
     * Taken at construction. registerViewTreeObservers replaces it if it is no longer alive by
     * then.
     */
    public ViewTreeObserver viewTreeObserver;
    public ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;
    public ViewTreeObserver.OnScrollChangedListener onScrollChangedListener;

    public DeviceInfo deviceInfo;
    public DensityUtil densityUtil;
    public AppInfo appInfo;
    public ZalneliaLocationProvider zalneliaLocationProvider;
    public MRAIDHostJavaScriptInterface mraidHostJavaScriptInterface;

    public MraidController(MraidView mraidView, AdData adData, ExternalAppIntentHandler externalAppIntentHandler, MRAIDPlacementType mraidPlacementType, DeviceInfo deviceInfo, DensityUtil densityUtil, AppInfo appInfo, ZalneliaLocationProvider zalneliaLocationProvider) {
        // Constructor instantiations
        this.mraidView = mraidView;
        // The controller registers itself as the view's listener, so every load, layout, resize,
        // close and click callback arrives here.
        this.mraidView.setAdViewListener(this);
        this.adData = adData;
        this.externalAppIntentHandler = externalAppIntentHandler;
        this.mraidPlacementType = mraidPlacementType;
        this.deviceInfo =deviceInfo;
        this.densityUtil = densityUtil;
        this.appInfo = appInfo;
        this.zalneliaLocationProvider = zalneliaLocationProvider;

        this.mraidHostJavaScriptInterface = new MRAIDHostJavaScriptInterface();
        // Ad script reaches MRAIDHostJavaScriptInterface under the name ws_ad; it is added here,
        // before loadAd puts any markup in the view.
        this.mraidView.addJavascriptInterface(mraidHostJavaScriptInterface, "ws_ad");

        // Only creates the listeners; they are attached later, in onAdViewLaidOut.
        this.intializeViewTreeObservers();

        // Starting values that setOrientationProperties and setResizeProperties update from the
        // script's JSON.
        this.mraidOrientationProperties = new MRAIDOrientationProperties();
        this.mraidResizeProperties = new MRAIDResizeProperties();
    }

    // Update apps orientation lock
    private void applyOrientationProperties() {
        boolean currentOrientationIsPortrait = appInfo.getCurrentAppOrientation(mraidView.getContext()) == AppOrientation.PORTRAIT;
        int finalOrientation;

        // A forced orientation wins. Without one, allowOrientationChange leaves the orientation
        // unspecified, otherwise it is locked to the current one. Example: no force, change not
        // allowed, app in landscape gives SCREEN_ORIENTATION_LANDSCAPE.
        if (mraidOrientationProperties.forceOrientation == AppOrientation.PORTRAIT) {
            finalOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        } else if (mraidOrientationProperties.forceOrientation == AppOrientation.LANDSCAPE) {
            finalOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

        } else {
            if (mraidOrientationProperties.allowOrientationChange) {
                finalOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            } else {
                finalOrientation = currentOrientationIsPortrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }
        }

        mraidView.setRequestedOrientation(finalOrientation);
    }

    private int calculateMraidResizedAdContainerX() {
        final MRAIDPosition currentPosition = getCurrentPosition();

        int resizedAdContainerXPos;

        // The current x and offsetX are each converted from dp to px on their own and then added.
        resizedAdContainerXPos = densityUtil.dpToPx(currentPosition.x) + densityUtil.dpToPx(mraidResizeProperties.offsetX);

        int widthPx = densityUtil.dpToPx(mraidResizeProperties.width);

        //verify offscreen
        if (!mraidResizeProperties.allowOffscreen) {
            // Applied only when allowOffscreen is false: the left edge is moved to 0, or the
            // container is slid left so its right edge meets the device width. Example: width
            // 1080, ad 400 px, x 800 gives 800 - (1200 - 1080) = 680. An ad wider than the device
            // ends at 0.
            if (resizedAdContainerXPos < 0) {
                resizedAdContainerXPos = 0;
            } else if (widthPx + resizedAdContainerXPos > deviceInfo.getDeviceWidth()) {
                //recalculate position ref to deviceWidth
                resizedAdContainerXPos = Math.max(resizedAdContainerXPos - (resizedAdContainerXPos + widthPx - deviceInfo.getDeviceWidth()), 0);
            }
        }

        return resizedAdContainerXPos;
    }

    private int calculateMraidResizedAdContainerY() {
        final MRAIDPosition currentPosition = getCurrentPosition();

        int resizedAdContainerPos;

        resizedAdContainerPos = densityUtil.dpToPx(currentPosition.y) + densityUtil.dpToPx(mraidResizeProperties.offsetY);

        int heightPx = densityUtil.dpToPx(mraidResizeProperties.height);
        // Height below the content view top, the same figure setMraidMaxSize reports. Example:
        // 1920 - 80 = 1840, so a 300 px ad at y 1700 moves to 1700 - 160 = 1540.
        int deviceHeight = deviceInfo.getDeviceHeight() - mraidView.getContentViewTop();

        //verify offscreen
        if (!mraidResizeProperties.allowOffscreen) {
            if (resizedAdContainerPos < 0) {
                resizedAdContainerPos = 0;
            } else if (heightPx + resizedAdContainerPos > deviceHeight) {
                //recalculate position ref to MaxSize
                resizedAdContainerPos = Math.max(resizedAdContainerPos - (resizedAdContainerPos + heightPx - deviceHeight), 0);
            }
        }

        return resizedAdContainerPos;
    }

    // to fire a ready event to ad script
    private void fireReadyEvent() {
        // Sent last in onAdViewLaidOut, so the script already has the state, sizes and positions
        // when it receives ready.
        injectJavaScript("mraid.fireEvent('" + MRAIDEvent.READY.toString() + "');");
    }

    // to get current position of ad view
    private MRAIDPosition getCurrentPosition() {
        //calculate current position
        int[] viewCoordinates = mraidView.getLocationOnScreen();
        // x and y are screen coordinates, with y made relative to the content view top. All four
        // values are converted to dp, and they are measured again on every call.
        int currentPositionXInDp = densityUtil.pxToDp(viewCoordinates[0]);
        int currentPositionYInDp = densityUtil.pxToDp(viewCoordinates[1] - mraidView.getContentViewTop());

        int currentPositionWidthInDp = densityUtil.pxToDp(mraidView.getMRAIDViewWidth());
        int currentPositionHeightInDp = densityUtil.pxToDp(mraidView.getMRAIDViewHeight());

        return new MRAIDPosition(currentPositionXInDp, currentPositionYInDp, currentPositionWidthInDp, currentPositionHeightInDp);
    }

    // to inject javascript
    private void injectJavaScript(String js) {
        // Every mraid.* call passes through here. From KITKAT onward evaluateJavascript is used;
        // older versions run the script through URL loading.
        if (deviceInfo.getSdkVersion() >= Build.VERSION_CODES.KITKAT) {
            mraidView.evaluateJavascript(js);
        } else {
            mraidView.loadJavaScriptViaUrl(js);
        }
    }

    private void intializeViewTreeObservers() {
        viewTreeObserver = mraidView.getViewTreeObserver();
        // Both listeners report exposure, so every layout pass and every scroll sends a new
        // exposure event to the script.
        onGlobalLayoutListener = this::fireExposureChangeEvent;
        onScrollChangedListener = this::fireExposureChangeEvent;
    }

    // to register view observers
    private void registerViewTreeObservers() {
        if (viewTreeObserver != null) {
            // A dead observer cannot accept listeners, so a fresh one is fetched from the view. If
            // the field is null, nothing is registered.
            if (!viewTreeObserver.isAlive()) {
                viewTreeObserver = mraidView.getViewTreeObserver();
            }
        }

        if (viewTreeObserver != null && viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(onGlobalLayoutListener);
            viewTreeObserver.addOnScrollChangedListener(onScrollChangedListener);
        }
    }

    // resize
    private void resize() {
        // A resize is refused while EXPANDED and reported to the script as an error with action
        // "resize".
        if (mraidState == MRAIDState.EXPANDED) {
            fireErrorEvent("Ad is in expanded state", "resize");
        } else {
            int positionX = calculateMraidResizedAdContainerX();
            int positionY = calculateMraidResizedAdContainerY();

            // Width and height come from the resize properties in dp and are converted to px; the
            // x and y values are already in px.
            mraidView.resize(densityUtil.dpToPx(mraidResizeProperties.width), densityUtil.dpToPx(mraidResizeProperties.height), positionX, positionY);
        }
    }

    // to set and fire mraid state
    private void setAndFireMraidStateChange(MRAIDState newState) {
        // The field is set before the script is told, so getMraidState already matches what the
        // script receives.
        mraidState = newState;
        injectJavaScript("mraid.setState('" + mraidState.toString() + "');");
    }

    // to set location
    private void setCurrentLocation(Location location) {
        // A null location sends nothing. lastfix is whole seconds since the fix, by integer
        // division: a fix 2500 ms old gives 2.
        if (location != null) {
            String injectJavaScript = "mraid.setLocation({lat: " + location.getLatitude()
                    + ", lon: " + location.getLongitude()
                    + ", accuracy:" + location.getAccuracy() + ""
                    + ", lastfix:" + (System.currentTimeMillis() - location.getTime()) / 1000 + "})";

            injectJavaScript(injectJavaScript);
        }
    }

    // to set current position
    private void setCurrentPosition() {
        // Set the current position
        injectJavaScript("mraid.setCurrentPosition('" + getCurrentPosition().toJson() + "');");
    }

    // to set default position
    private void setDefaultPosition() {
        // Set the default position
        int[] viewCoordinates = mraidView.getLocationOnScreen();
        int defaultPositionXInDp = densityUtil.pxToDp(viewCoordinates[0]);
        int defaultPositionYInDp = densityUtil.pxToDp(viewCoordinates[1] - mraidView.getContentViewTop());

        int defaultPositionWidthInDp = densityUtil.pxToDp(mraidView.getMRAIDViewWidth());
        int defaultPositionHeightInDp = densityUtil.pxToDp(mraidView.getMRAIDViewHeight());

        // Measured the same way as getCurrentPosition, but also kept in defaultPosition.
        defaultPosition = new MRAIDPosition(defaultPositionXInDp, defaultPositionYInDp, defaultPositionWidthInDp, defaultPositionHeightInDp);

        injectJavaScript("mraid.setDefaultPosition('" + defaultPosition.toJson() + "');");
    }

    // to set MRAID's screen Size
    private void setMRAIDScreenSize() {
        // Device size is taken as pixels and converted to dp for the script.
        int displayWidthPxInt = deviceInfo.getDeviceWidth();
        // The full device size, unlike the max size, which leaves out the area above the content
        // view top.
        int displayHeightPxInt = deviceInfo.getDeviceHeight();
        int displayWidthDpInt = densityUtil.pxToDp(displayWidthPxInt);
        int displayHeightDpInt = densityUtil.pxToDp(displayHeightPxInt);

        MRAIDSize mraidScreenSize = new MRAIDSize(displayWidthDpInt, displayHeightDpInt);

        injectJavaScript("mraid.setScreenSize('" + mraidScreenSize.toJson() + "');");
    }

    // to set MRAID Max Size
    private void setMraidMaxSize() {
        int displayWidthPxInt = deviceInfo.getDeviceWidth();
        // Example: a 1920 px tall device with the content view top at 80 gives 1840 px, which is
        // then converted to dp.
        int displayHeightPxInt = deviceInfo.getDeviceHeight() - mraidView.getContentViewTop();

        int displayWidthDpInt = densityUtil.pxToDp(displayWidthPxInt);
        int displayHeightDpInt = densityUtil.pxToDp(displayHeightPxInt);

        MRAIDSize mraidMaxSize = new MRAIDSize(displayWidthDpInt, displayHeightDpInt);

        injectJavaScript("mraid.setMaxSize('" + mraidMaxSize.toJson() + "');");
    }

    // to set Orientation Properties of MRAID
    private void setOrientationProperties(String propertiesJson) {
        mraidOrientationProperties = mraidOrientationProperties.apply(propertiesJson);
        // The properties are always stored, but they are applied to the screen orientation only
        // while EXPANDED or for an interstitial placement.
        if (mraidState == MRAIDState.EXPANDED || mraidPlacementType == MRAIDPlacementType.INTERSTITIAL) {
            applyOrientationProperties();
        }
    }

    // to set MRAID Resize Propoerties
    private void setResizeProperties(String propertiesJson) {
        try {
            // If the JSON cannot be parsed, the previous properties stay in place and the script
            // gets mraid.error with action setResizeProperties.
            mraidResizeProperties = mraidResizeProperties.apply(propertiesJson);
        } catch (JSONException e) {
            fireErrorEvent(e.getMessage(), "setResizeProperties");
        }
    }

    // to unregister ViewTreeObserves
    private void unregisterViewTreeObservers() {
        if (viewTreeObserver != null && viewTreeObserver.isAlive()) {
            viewTreeObserver.removeOnGlobalLayoutListener(onGlobalLayoutListener);
            viewTreeObserver.removeOnScrollChangedListener(onScrollChangedListener);
        }
    }

    // to destroy Mraid view
    public void destroy() {
        // Listeners are removed first, while the observer is still held, and then the view is
        // destroyed and the references are dropped.
        unregisterViewTreeObservers();

        mraidView.destroy();
        mraidView = null;
        mraidAdListener = null;
        adData = null;
        viewTreeObserver = null;
    }

    // to fire error event
    public void fireErrorEvent(String message, String action) {
        // JSONObject.quote escapes the text and wraps it in quotes, so quotes inside the message
        // keep the script call well formed.
        injectJavaScript("mraid.error(" + JSONObject.quote(message) + ", " + JSONObject.quote(action) + ");");
    }

    // to fire exposure changes event
    public void fireExposureChangeEvent() {
        MRAIDRect visibleRect = mraidView.getVisibleRect();
        // The percentage is computed against the view's full size in getExposedPercentage and sent
        // with the visible rect.
        double exposedPercent = getExposedPercentage(visibleRect);

        injectJavaScript("mraid.fireExposureChangeEvent(" + new MRAIDExposureChangeEvent(exposedPercent, visibleRect, null, densityUtil).toJson() + ");");
    }

    // to fires size change event
    public void fireSizeChangeEvent(int width, int height) {
        injectJavaScript("mraid.fireSizeChangeEvent(" + width + ", " + height + ");");
    }

    // to calculate Ad view's exposed percentage
    public double getExposedPercentage(MRAIDRect visibleRect) {
        double exposedPercent = 0.;
        // An empty visible rect gives 0. Example: a 300x250 view (75000) with 300x125 visible
        // gives 37500 / 75000 * 100 = 50.0.
        if (!visibleRect.isEmpty()) {
            double adViewSize =  mraidView.getMRAIDViewWidth() * mraidView.getMRAIDViewHeight();
            exposedPercent = (visibleRect.width() * visibleRect.height() / adViewSize) * 100.;
        }
        return exposedPercent;
    }

    // getter/ setters below
    public MRAIDOrientationProperties getMRAIDOrientationProperties() {
        return mraidOrientationProperties;
    }

    public MRAIDHostJavaScriptInterface getMraidHostJavaScriptInterface() {
        return mraidHostJavaScriptInterface;
    }

    public MRAIDResizeProperties getMraidResizeProperties() {
        return mraidResizeProperties;
    }

    public MRAIDState getMraidState() {
        return mraidState;
    }

    public void setMraidAdListener(MraidAdListener mraidAdListener) {
        this.mraidAdListener = mraidAdListener;
    }

    public void setPlacement(MRAIDPlacementType mraidPlacementType) {
        this.mraidPlacementType = mraidPlacementType;
    }

    public void loadAd() {
        // adData must still be set, so this cannot run after destroy. The markup goes through
        // MraidHtmlProcessor before it is loaded, and LOADING is announced after the load call.
        String adm = MraidHtmlProcessor.processAdHtml(adData.getAdm());
        mraidView.loadAd(adm);
        setAndFireMraidStateChange(MRAIDState.LOADING);
    }

    public void setState(MRAIDState state) {
        // Changes the state without calling mraid.setState, so the script is not told.
        this.mraidState = state;
    }

    /**
     * MRAIDViewListener Callbacks
     */

    @Override
    public void onAdViewClicked(String url) {
        // The listener is optional; the URL is opened either way.
        if (mraidAdListener != null) {
            mraidAdListener.onMraidAdClicked();
        }
        externalAppIntentHandler.openUrl(mraidView.getContext(), url);
    }

    @Override
    public void onAdViewLaidOut() {
        // This order matters: DEFAULT state, max size, screen size, default position and current
        // position all come before ready. Exposure listeners are attached only after that.
        setAndFireMraidStateChange(MRAIDState.DEFAULT);
        setMraidMaxSize();

        setMRAIDScreenSize();
        setDefaultPosition();
        setCurrentPosition();
        fireReadyEvent();

        registerViewTreeObservers();
    }

    @Override
    public void onAdViewLoadError(ZalneliaAdsError error) {
        if (mraidAdListener != null) {
            mraidAdListener.onMraidAdError(error);
        }
    }

    @Override
    public void onAdViewLoadFinished() {
        // The listener hears of the loaded view before the placement type and location are
        // injected.
        if (mraidAdListener != null) {
            mraidAdListener.onMraidAdLoaded(mraidView);
        }

        // to set placement type
        injectJavaScript("mraid.setPlacementType('" + this.mraidPlacementType.toString() + "');");

        // A null location sends nothing.
        setCurrentLocation(zalneliaLocationProvider.getUserLocation());
    }

    @Override
    public void onMRAIDAdClose() {
        // Close acts only from RESIZED, restoring DEFAULT and the view's earlier layout; every
        // other state is ignored.
        if (this.mraidState == MRAIDState.RESIZED) {
            setAndFireMraidStateChange(MRAIDState.DEFAULT);
            mraidView.closeFromResized();
        }
    }

    @Override
    public void onResizeComplete() {
        // The size change event uses the resize properties' dp width and height and is sent before
        // the state becomes RESIZED.
        fireSizeChangeEvent(mraidResizeProperties.width, mraidResizeProperties.height);
        setAndFireMraidStateChange(MRAIDState.RESIZED);
    }

    /* ********************************************************************************************
     * JavaScriptInterface
     */

    public class MRAIDHostJavaScriptInterface {
        // to get current app orientation
        @SuppressWarnings("unused")
        @JavascriptInterface
        public String getCurrentAppOrientation() {
            // Returns JSON built by hand in the form {"orientation": "<orientation text>",
            // "locked": true or false}.
            AppOrientation ori = appInfo.getCurrentAppOrientation(mraidView.getContext());
            boolean locked = appInfo.isCurrentAppOrientationLocked(mraidView.getContext());
            return "{\"orientation\": \"" + ori.toString() + "\", \"locked\": " + locked + "}";
        }

        // to get current position
        @SuppressWarnings("unused")
        @JavascriptInterface
        public String getCurrentPosition() {
            // Qualified with MraidController.this because this method's own name would hide the
            // outer one.
            return MraidController.this.getCurrentPosition().toJson();
        }

        // to log values
        @JavascriptInterface
        public void mraid_log(String message) {
            Log.d("MraidController", message);
        }

        // to open the url
        @JavascriptInterface
        public void mraid_open(String url) {
            externalAppIntentHandler.openUrl(mraidView.getContext(), url);
        }

        // to remove Exposure Change Listener
        @JavascriptInterface
        public void removeExposureChangeListener() {
            // Exposure events stop here; only onAdViewLaidOut attaches the listeners again.
            unregisterViewTreeObservers();
        }

        // to resize Ad
        @SuppressWarnings("unused")
        @JavascriptInterface
        public void resize() {
            // Qualified call to the outer resize, which may send an error to the script instead of
            // resizing.
            MraidController.this.resize();
        }

        // to set Orientation
        @SuppressWarnings("unused")
        @JavascriptInterface
        public void setOrientationProperties(String propertiesJson) {
            MraidController.this.setOrientationProperties(propertiesJson);
        }

        // to set Resize properties
        @SuppressWarnings("unused")
        @JavascriptInterface
        public void setResizeProperties(String propertiesJson) {
            MraidController.this.setResizeProperties(propertiesJson);
        }
    }
}
