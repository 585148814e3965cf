/*
 * Loads and shows a full-screen ad by walking a waterfall of mediation adapters and passing their
 * callbacks on to the publisher's listener. load checks, in order, that the SDK is initialized,
 * that a config exists, that the context is an Activity and that a unit id is set. It then takes
 * the first adapter from the selector and requests an ad from it, with this object as the
 * listener. A failed request moves on to the next adapter, and a successful one stores the
 * mediation ad and marks the state LOADED. show hands the stored ad the context kept from load,
 * and closing or a display failure releases that ad.
 */
package com.zalnelia.sdk.ads.core.interstitial;

import android.app.Activity;
import android.content.Context;

import com.zalnelia.sdk.ads.config.models.ZalneliaSDKConfig;
import com.zalnelia.sdk.ads.core.ZalneliaAdState;
import com.zalnelia.sdk.ads.internal.InternalZalneliaAds;
import com.zalnelia.sdk.ads.internal.SDKDependencyProvider;
import com.zalnelia.sdk.ads.mediation.MediationAdapter;
import com.zalnelia.sdk.ads.mediation.interstitial.MediationInterstitialAd;
import com.zalnelia.sdk.ads.mediation.interstitial.MediationInterstitialAdListener;
import com.zalnelia.sdk.ads.mediation.interstitial.MediationInterstitialAdRequestFactory;
import com.zalnelia.sdk.ads.mediation.selector.MediationAdapterSelector;
import com.zalnelia.sdk.ads.mediation.selector.MediationAdapterSelectorFactory;
import com.zalnelia.sdk.ads.utils.error.ErrorCodes;
import com.zalnelia.sdk.ads.utils.error.ZalneliaAdsError;
import com.zalnelia.sdk.ads.utils.logging.LoggingUtilAds;

/**
 * Interstitial ad controller used for publishers
 */
public class InterstitialAd implements MediationInterstitialAdListener {
    /**
     * Passed with every error this class builds, so each error says that it came from the
     * interstitial controller.
     */
    public static final String ERROR_CONTEXT = "com.zalnelia.sdk.ads.core.interstitial.InterstitialAd";

    /**
     * destroy sets this to null, which is why every callback and error helper checks it before
     * calling.
     */
    public InterstitialAdListener adListener;
    /**
     * The load context is kept, since show takes none.
     */
    public Context context;
    /**
     * The id is checked on each load, not in the constructor; a null or empty id ends the load
     * with NullPlacementId.
     */
    public String adUnitId;

    /**
     * Same lifecycle as the rewarded ad: NONE, LOADING, LOADED, show resets to NONE, DESTROYED is
     * final.
     */
    public ZalneliaAdState zalneliaAdState = ZalneliaAdState.NONE;
    /**
     * Created by the first load that passes all checks and kept afterwards; later loads call reset
     * on the same selector instead of building a new one.
     */
    public MediationAdapterSelector mediationAdapterSelector;

    // Internals
    public MediationAdapterSelectorFactory mediationAdapterSelectorFactory;
    /**
     * The adapter that is being asked right now; it is replaced at each step of the waterfall.
     */
    public MediationAdapter mediationAdapter;
    public MediationInterstitialAdRequestFactory mediationInterstitialAdRequestFactory;
    /**
     * At most one loaded ad is held; a newer result destroys the older one before it is stored.
     */
    public MediationInterstitialAd mediationInterstitialAd;
    public InternalZalneliaAds internalZalneliaAds;
    public ZalneliaSDKConfig zalneliaSDKConfig;
    public LoggingUtilAds loggingUtilAds;

    /**
     * Constructor accepts the unit id for the ad and an AdListener for callback
     *
     * @param adUnitId   Ad unit id identifying which placement you want to fill
     * @param adListener Listener for receiving ad callbacks.
     */
    public InterstitialAd(String adUnitId, InterstitialAdListener adListener) {
        if (adListener == null) throw new IllegalArgumentException("Ad listener cannot be null");
        this.adUnitId = adUnitId;
        this.adListener = adListener;
        this.internalZalneliaAds = InternalZalneliaAds.getInstance();
        // Before SDKDependencyProvider.initialize the provider getter returns null, so the config
        // stays null and load stops with NoSDKConfigFound.
        this.zalneliaSDKConfig =
                SDKDependencyProvider.getZalneliaSDKConfigProvider() == null ? null :
                        SDKDependencyProvider.getZalneliaSDKConfigProvider().getZalneliaSDKConfig();
        // These are null if the SDK was not initialized yet; load only uses them after the config
        // check, so it stops before reaching a null factory.
        this.mediationAdapterSelectorFactory =
                SDKDependencyProvider.getMediationAdapterSelectorFactory();
        this.mediationInterstitialAdRequestFactory =
                SDKDependencyProvider.getMediationInterstitialAdRequestFactory();
        this.loggingUtilAds = SDKDependencyProvider.getLoggingUtilAds();
    }

    /**
     * After destroy the listener is null, so errors are dropped without any callback.
     */
    private void sendAdLoadErrorCode(ZalneliaAdsError error) {
        if (adListener != null) adListener.onAdFailedToLoad(error);
    }

    private void sendDisplayError(ZalneliaAdsError error) {
        if (adListener != null) adListener.onAdFailedToDisplay(error);
    }

    /**
     * Destroy ad instance. Use on activity destroy
     */
    public void destroy() {
        // Setting the state to DESTROYED makes later load calls return at once and makes late load
        // results get destroyed on arrival.
        if (mediationInterstitialAd != null) mediationInterstitialAd.destroy();
        this.zalneliaAdState = ZalneliaAdState.DESTROYED;
        this.adListener = null;
        this.context = null;
        this.mediationInterstitialAd = null;
    }

    /**
     * Method for loading the ad. This will fire onAdLoaded() or onAdFailedToLoad() based on results.
     *
     * @param context App activity context
     */
    public void load(Context context) {
        // A load that is still running, or one after destroy, is ignored with no callback. Any
        // other state, LOADED included, starts over from NONE, so if a check below fails, show
        // then reports NotLoaded.
        if (zalneliaAdState == ZalneliaAdState.LOADING || zalneliaAdState == ZalneliaAdState.DESTROYED) return;
        zalneliaAdState = ZalneliaAdState.NONE;

        if (!internalZalneliaAds.isInitialized()) {
            sendAdLoadErrorCode(new ZalneliaAdsError(ErrorCodes.NotInitialized,
                    ErrorCodes.NotInitialized.getMessage(), ERROR_CONTEXT));
            return;
        }

        if (zalneliaSDKConfig == null) {
            sendAdLoadErrorCode(new ZalneliaAdsError(ErrorCodes.NoSDKConfigFound,
                    ErrorCodes.NoSDKConfigFound.getMessage(), ERROR_CONTEXT));
            return;
        }

        if (!(context instanceof Activity)) {
            sendAdLoadErrorCode(new ZalneliaAdsError(ErrorCodes.NonActivityContext,
                    ErrorCodes.NonActivityContext.getMessage(), ERROR_CONTEXT));
            return;
        }

        // The context is kept only after the Activity check passes, so show always uses the last
        // Activity that got this far.
        this.context = context;

        if (adUnitId == null || adUnitId.isEmpty()) {
            sendAdLoadErrorCode(new ZalneliaAdsError(ErrorCodes.NullPlacementId,
                    ErrorCodes.NullPlacementId.getMessage(), ERROR_CONTEXT));
            return;
        }

        if (mediationAdapterSelector == null)
            this.mediationAdapterSelector = mediationAdapterSelectorFactory.createWithAdUnitId(adUnitId,
                    zalneliaSDKConfig);
        else
            this.mediationAdapterSelector.reset();

        this.mediationAdapter = mediationAdapterSelector.getNextMediationAdapter();

        // An empty waterfall reports NoAdapterFound at once and leaves the state at NONE.
        if (mediationAdapter == null) {
            sendAdLoadErrorCode(new ZalneliaAdsError(ErrorCodes.NoAdapterFound,
                    ErrorCodes.NoAdapterFound.getMessage(), ERROR_CONTEXT));
        } else {
            requestFromCurrentAdapter();
        }
    }

    /**
     * The request is built from the selector's current ad source, so it must follow
     * getNextMediationAdapter.
     */
    private void requestFromCurrentAdapter() {
        loggingUtilAds.info("Requesting interstitial ad from: " + mediationAdapter.toString());
        // LOADING makes further load calls be ignored until this adapter answers.
        zalneliaAdState = ZalneliaAdState.LOADING;
        // The test-mode flag is read again for each request, so a change in the settings applies
        // from the next step of the waterfall.
        mediationAdapter.loadInterstitialAd(context,
                mediationInterstitialAdRequestFactory.createRequest(mediationAdapterSelector.getCurrentAdSource(),
                        internalZalneliaAds.getSettings().isTestModeEnabled()),
                this);
    }

    @Override
    public void onAdLoaded(MediationInterstitialAd mediationInterstitialAd) {
        // A result that arrives after destroy is released at once and is not reported.
        if (zalneliaAdState == ZalneliaAdState.DESTROYED) {
            mediationInterstitialAd.destroy();
            return;
        }

        if (this.mediationInterstitialAd != null) this.mediationInterstitialAd.destroy();
        this.mediationInterstitialAd = mediationInterstitialAd;
        this.zalneliaAdState = ZalneliaAdState.LOADED;
        if (adListener != null) adListener.onAdLoaded();
    }

    @Override
    public void onAdFailedToLoad(ZalneliaAdsError error, MediationInterstitialAd ad) {
        loggingUtilAds.error("interstitial ad error: " + error.getMessage());
        // The failed mediation ad is destroyed first, even after destroy, so no partly loaded ad
        // is left behind.
        ad.destroy();
        if (zalneliaAdState == ZalneliaAdState.DESTROYED) return;

        // Waterfall step: the next adapter is tried until the selector returns null.
        mediationAdapter = mediationAdapterSelector.getNextMediationAdapter();
        // For example, with three adapters of which the first two fail, this callback runs twice
        // and the third adapter is requested; only if it fails too does the publisher get its
        // error.
        if (mediationAdapter != null) {
            requestFromCurrentAdapter();
        } else {
            loggingUtilAds.info("End of interstitial ad mediation loop");
            // Going back to NONE lets the publisher call load again.
            zalneliaAdState = ZalneliaAdState.NONE;
            sendAdLoadErrorCode(error);
        }
    }

    @Override
    public void onAdDisplayed() {
        if (adListener != null) adListener.onAdDisplayed();
    }

    @Override
    public void onAdFailedToDisplay(ZalneliaAdsError error) {
        // The ad that failed to show is released before the publisher hears of the failure.
        if (mediationInterstitialAd != null) mediationInterstitialAd.destroy();
        sendDisplayError(error);
    }

    @Override
    public void onAdLeftApplication() {
        if (adListener != null) adListener.onAdLeftApplication();
    }

    @Override
    public void onAdClosed() {
        if (adListener != null) adListener.onAdClosed();
        // The field is cleared after close, so a later reload or destroy does not destroy the same
        // ad again.
        if (mediationInterstitialAd != null) {
            mediationInterstitialAd.destroy();
            mediationInterstitialAd = null;
        }
    }

    /**
     * Method for showing the ad in the context it was loaded with. This will fire onAdDisplayed()
     * or onAdFailedToDisplay() based on results.
     */
    public void show() {
        // Initialization is checked before the state, so an uninitialized SDK reports
        // NotInitialized even when an ad is loaded.
        if (!internalZalneliaAds.isInitialized()) {
            sendDisplayError(new ZalneliaAdsError(ErrorCodes.NotInitialized, ErrorCodes.NotInitialized.getMessage(),
                    ERROR_CONTEXT));
            return;
        }

        if (zalneliaAdState != ZalneliaAdState.LOADED) {
            sendDisplayError(new ZalneliaAdsError(ErrorCodes.NotLoaded, ErrorCodes.NotLoaded.getMessage(),
                    ERROR_CONTEXT));
            return;
        }

        // The state goes back to NONE right after the ad is handed over, so a second show reports
        // NotLoaded; the ad itself is released when it is closed.
        if (mediationInterstitialAd != null) mediationInterstitialAd.show(context);
        this.zalneliaAdState = ZalneliaAdState.NONE;
    }
}
