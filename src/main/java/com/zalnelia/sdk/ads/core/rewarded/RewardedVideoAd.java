/*
 * Drives one rewarded video placement through a mediation waterfall. load checks SDK setup, the
 * config, the Activity context and the ad unit id, then asks a selector for an adapter and
 * requests an ad, passing itself as the adapter's listener. Each load failure moves on to the next
 * adapter until one loads or the selector runs out, and then the last error reaches the publisher
 * listener. All paths share zalneliaAdState: LOADING blocks repeat loads, LOADED gates show, and
 * DESTROYED makes late callbacks discard their ads. Callers load, wait for onAdLoaded before
 * calling show, and call destroy when the Activity goes away.
 */
package com.zalnelia.sdk.ads.core.rewarded;

import android.app.Activity;
import android.content.Context;

import com.zalnelia.sdk.ads.config.models.ZalneliaSDKConfig;
import com.zalnelia.sdk.ads.core.ZalneliaAdState;
import com.zalnelia.sdk.ads.internal.InternalZalneliaAds;
import com.zalnelia.sdk.ads.internal.SDKDependencyProvider;
import com.zalnelia.sdk.ads.mediation.MediationAdapter;
import com.zalnelia.sdk.ads.mediation.rewarded.MediationRewardedVideoAd;
import com.zalnelia.sdk.ads.mediation.rewarded.MediationRewardedVideoAdRequestFactory;
import com.zalnelia.sdk.ads.mediation.rewarded.MediationRewardedVideoListener;
import com.zalnelia.sdk.ads.mediation.selector.MediationAdapterSelector;
import com.zalnelia.sdk.ads.mediation.selector.MediationAdapterSelectorFactory;
import com.zalnelia.sdk.ads.utils.error.ZalneliaAdsError;
import com.zalnelia.sdk.ads.utils.error.ErrorCodes;
import com.zalnelia.sdk.ads.utils.logging.LoggingUtilAds;

/**
 * Rewarded video ad controller used for publishers
 */
public class RewardedVideoAd implements MediationRewardedVideoListener {
    /**
     * This tag is attached to every error raised here.
     */
    public static final String ERROR_CONTEXT = "com.zalnelia.sdk.ads.core.rewarded.RewardedVideoAd";

    /**
     * destroy sets this to null, which is why every forwarding callback checks it first.
     */
    public RewardedVideoAdListener adListener;
    /**
     * Stored by load only after the Activity check passes, and reused when onAdFailedToLoad asks
     * the next adapter.
     */
    public Context context;
    public String adUnitId;

    /**
     * Moves from NONE to LOADING to LOADED, and back to NONE after show or when the waterfall runs
     * out. Only the setter leaves DESTROYED once it is set.
     */
    public ZalneliaAdState zalneliaAdState = ZalneliaAdState.NONE;
    /**
     * Created on the first load and reused after that. Its position in the adapter order is the
     * waterfall cursor that load and onAdFailedToLoad share.
     */
    public MediationAdapterSelector mediationAdapterSelector;

    // Internals
    public MediationAdapterSelectorFactory mediationAdapterSelectorFactory;
    /**
     * The adapter currently asked for an ad, replaced at each fallback step.
     */
    public MediationAdapter mediationAdapter;
    public MediationRewardedVideoAdRequestFactory mediationRewardedVideoAdRequestFactory;
    /**
     * The ad delivered by onAdLoaded. It is destroyed here on close, display failure, replacement
     * or destroy.
     */
    public MediationRewardedVideoAd mediationRewardedVideoAd;
    public InternalZalneliaAds internalZalneliaAds;
    public ZalneliaSDKConfig zalneliaSDKConfig;
    public LoggingUtilAds loggingUtilAds;

    /**
     * Constructor accepts the unit id for the ad and an AdListener for callback
     *
     * @param adUnitId   Ad unit id identifying which placement you want to fill
     * @param adListener Listener for receiving ad callbacks.
     */
    public RewardedVideoAd(String adUnitId, RewardedVideoAdListener adListener) {
        // Collaborators come from the global SDK instance and SDKDependencyProvider.
        initialization(adUnitId, adListener, InternalZalneliaAds.getInstance());
    }

    /**
     * Takes every collaborator explicitly, so tests can supply their own. The config is stored as
     * given, and a null config is reported later by load as NoSDKConfigFound.
     */
    public RewardedVideoAd(String adUnitId,
                           RewardedVideoAdListener adListener,
                           InternalZalneliaAds internalZalneliaAds,
                           ZalneliaSDKConfig zalneliaSDKConfig,
                           MediationAdapterSelectorFactory mediationAdapterSelectorFactory,
                           MediationRewardedVideoAdRequestFactory mediationRewardedVideoAdRequestFactory,
                           LoggingUtilAds loggingUtilAds) {
        if (adListener == null) throw new IllegalArgumentException("Ad listener cannot be null");
        this.adUnitId = adUnitId;
        this.adListener = adListener;
        this.internalZalneliaAds = internalZalneliaAds;
        this.zalneliaSDKConfig = zalneliaSDKConfig;
        this.mediationAdapterSelectorFactory = mediationAdapterSelectorFactory;
        this.mediationRewardedVideoAdRequestFactory = mediationRewardedVideoAdRequestFactory;
        this.loggingUtilAds = loggingUtilAds;
    }

    /**
     * The provider is fetched twice; the first call only keeps getZalneliaSDKConfig from being
     * called on null, which leaves the config null for load to report.
     */
    private void initialization(String adUnitId, RewardedVideoAdListener adListener,
                                InternalZalneliaAds internalZalneliaAds) {
        if (adListener == null) throw new IllegalArgumentException("Ad listener cannot be null");
        this.adUnitId = adUnitId;
        this.adListener = adListener;
        this.internalZalneliaAds = internalZalneliaAds;
        this.zalneliaSDKConfig =
                SDKDependencyProvider.getZalneliaSDKConfigProvider() == null ? null :
                        SDKDependencyProvider.getZalneliaSDKConfigProvider().getZalneliaSDKConfig();
        this.mediationAdapterSelectorFactory =
                SDKDependencyProvider.getMediationAdapterSelectorFactory();
        this.mediationRewardedVideoAdRequestFactory =
                SDKDependencyProvider.getMediationRewardedVideoAdRequestFactory();
        this.loggingUtilAds = SDKDependencyProvider.getLoggingUtilAds();
    }

    /**
     * Reports an ad load error to the ad listener
     */
    private void sendAdLoadErrorCode(ZalneliaAdsError errorCode) {
        if (this.adListener != null) adListener.onAdFailedToLoad(errorCode);
    }

    /**
     * Reports a display error to the ad listener
     */
    private void sendDisplayError(ZalneliaAdsError error) {
        if (adListener != null) adListener.onAdFailedToDisplay(error);
    }

    /**
     * Destroy ad instance. Use on activity destroy
     */
    public void destroy() {
        // Releases the loaded ad before dropping the references. The DESTROYED state turns later
        // loads into no-ops and makes in-flight callbacks discard their results.
        if (mediationRewardedVideoAd != null) mediationRewardedVideoAd.destroy();
        this.zalneliaAdState = ZalneliaAdState.DESTROYED;
        this.adListener = null;
        this.context = null;
        this.mediationRewardedVideoAd = null;
    }

    public RewardedVideoAdListener getAdListener() {
        return adListener;
    }

    public ZalneliaAdState getZalneliaAdState() {
        return zalneliaAdState;
    }

    public Context getContext() {
        return context;
    }

    public MediationAdapter getMediationAdapter() {
        return mediationAdapter;
    }

    public MediationRewardedVideoAd getMediationRewardedVideoAd() {
        return mediationRewardedVideoAd;
    }

    /**
     * Method for loading the ad. This will fire onAdLoaded() or onAdFailedToLoad() based on results.
     *
     * @param context App activity context
     */
    public void load(Context context) {
        // A load already in progress, or a destroyed instance, ignores the call without any
        // callback.
        if (zalneliaAdState == ZalneliaAdState.LOADING || zalneliaAdState == ZalneliaAdState.DESTROYED) return;
        // Clearing a LOADED state means an ad loaded earlier cannot be shown until this load
        // succeeds.
        zalneliaAdState = ZalneliaAdState.NONE;

        // The checks run in a fixed order and each returns at once, so only the first problem is
        // reported, and the context and selector stay untouched.
        if (!internalZalneliaAds.isInitialized()) {
            adListener.onAdFailedToLoad(new ZalneliaAdsError(ErrorCodes.NotInitialized,
                    ErrorCodes.NotInitialized.getMessage(), ERROR_CONTEXT));
            return;
        }

        if (zalneliaSDKConfig == null) {
            sendAdLoadErrorCode(new ZalneliaAdsError(ErrorCodes.NoSDKConfigFound,
                    ErrorCodes.NoSDKConfigFound.getMessage(), ERROR_CONTEXT));
            return;
        }

        // A null context fails here too, since instanceof is false for null.
        if (!(context instanceof Activity)) {
            adListener.onAdFailedToLoad(new ZalneliaAdsError(ErrorCodes.NonActivityContext,
                    ErrorCodes.NonActivityContext.getMessage(), ERROR_CONTEXT));
            return;
        }

        this.context = context;

        if (adUnitId == null || adUnitId.isEmpty()) {
            adListener.onAdFailedToLoad(new ZalneliaAdsError(ErrorCodes.NullPlacementId,
                    ErrorCodes.NullPlacementId.getMessage(), ERROR_CONTEXT));
            return;
        }

        // Resetting instead of recreating lets a repeated load start again from the first adapter
        // of the same selector.
        if (mediationAdapterSelector == null)
            this.mediationAdapterSelector = mediationAdapterSelectorFactory.createWithAdUnitId(adUnitId,
                    zalneliaSDKConfig);
        else
            this.mediationAdapterSelector.reset();

        this.mediationAdapter = mediationAdapterSelector.getNextMediationAdapter();

        // An empty selector reports NoAdapterFound and leaves the state at NONE, so load can be
        // retried.
        if (mediationAdapter == null) {
            sendAdLoadErrorCode(new ZalneliaAdsError(ErrorCodes.NoAdapterFound,
                    ErrorCodes.NoAdapterFound.getMessage(), ERROR_CONTEXT));
        } else {
            loggingUtilAds.info("Requesting rewarded ad from: " + mediationAdapter.toString());
            // Set before the adapter is called, because a callback made during that call sets
            // LOADED or NONE, and setting LOADING afterwards would overwrite it.
            zalneliaAdState = ZalneliaAdState.LOADING;
            // The request carries the selector's current network id, the test mode flag and the
            // config. This instance receives the adapter's callbacks.
            mediationAdapter.loadRewardedVideoAd(context,
                    mediationRewardedVideoAdRequestFactory.createRequest(mediationAdapterSelector.getCurrentNetworkId(),
                            adUnitId, internalZalneliaAds.getSettings().isTestModeEnabled(), zalneliaSDKConfig),
                    this);
        }
    }

    @Override
    public void onAdClosed() {
        // The listener hears of the close before the shown ad is destroyed and cleared, so the
        // next load starts with no stale ad.
        if (adListener != null) adListener.onAdClosed();
        if (mediationRewardedVideoAd != null) {
            mediationRewardedVideoAd.destroy();
            mediationRewardedVideoAd = null;
        }
    }

    @Override
    public void onAdDisplayed() {
        if (adListener != null) adListener.onAdDisplayed();
    }

    @Override
    public void onAdFailedToDisplay(ZalneliaAdsError error) {
        // The failed ad is destroyed before the error is forwarded.
        if (mediationRewardedVideoAd != null) mediationRewardedVideoAd.destroy();
        sendDisplayError(error);
    }

    @Override
    public void onAdFailedToLoad(final ZalneliaAdsError error, MediationRewardedVideoAd ad) {
        loggingUtilAds.error("rewarded ad error: " + error.getMessage());
        // The failed ad is destroyed in every case, including after destroy() was called, but then
        // no further adapter is tried.
        ad.destroy();
        if (zalneliaAdState == ZalneliaAdState.DESTROYED) return;

        // With a selector yielding adapters A, then B, then null: A fails and B is asked here; B
        // fails, the next adapter is null, and the else branch runs.
        mediationAdapter = mediationAdapterSelector.getNextMediationAdapter();
        if (mediationAdapter != null) {
            loggingUtilAds.info("Requesting rewarded ad from: " + mediationAdapter.toString());
            zalneliaAdState = ZalneliaAdState.LOADING;
            mediationAdapter.loadRewardedVideoAd(context,
                    mediationRewardedVideoAdRequestFactory.createRequest(mediationAdapterSelector.getCurrentNetworkId(),
                            adUnitId, internalZalneliaAds.getSettings().isTestModeEnabled(), zalneliaSDKConfig),
                    this);
        } else {
            loggingUtilAds.info("End of rewarded ad mediation loop");
            // Set back to NONE rather than left at LOADING, so the publisher can call load again.
            zalneliaAdState = ZalneliaAdState.NONE;
            // Reports the error from the last adapter tried, not the first.
            sendAdLoadErrorCode(error);
        }
    }

    @Override
    public void onAdLeftApplication() {
        if (adListener != null) adListener.onAdLeftApplication();
    }

    @Override
    public void onAdLoaded(MediationRewardedVideoAd mediationRewardedVideoAd) {
        // A result that arrives after destroy is released at once and never reported.
        if (zalneliaAdState == ZalneliaAdState.DESTROYED) {
            mediationRewardedVideoAd.destroy();
            return;
        }

        // An earlier ad that was loaded but not shown is destroyed, so only one ad is held at a
        // time.
        if (this.mediationRewardedVideoAd != null) this.mediationRewardedVideoAd.destroy();
        this.mediationRewardedVideoAd = mediationRewardedVideoAd;
        this.zalneliaAdState = ZalneliaAdState.LOADED;
        if (adListener != null) adListener.onAdLoaded();
    }

    @Override
    public void onUserRewardEarned(RewardItem item) {
        if (adListener != null) adListener.onUserRewardEarned(item);
    }

    /**
     * Video start and completion are not forwarded to the publisher listener.
     */
    @Override
    public void onVideoCompleted() {
    }

    @Override
    public void onVideoStart() {
    }

    public void setAdListener(RewardedVideoAdListener adListener) {
        this.adListener = adListener;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Lets a caller or test put the instance in any state directly, without the checks in load.
     */
    public void setZalneliaAdState(ZalneliaAdState zalneliaAdState) {
        this.zalneliaAdState = zalneliaAdState;
    }

    public void setZalneliaSDKConfig(ZalneliaSDKConfig zalneliaSDKConfig) {
        this.zalneliaSDKConfig = zalneliaSDKConfig;
    }

    public void setMediationRewardedVideoAd(MediationRewardedVideoAd mediationRewardedVideoAd) {
        this.mediationRewardedVideoAd = mediationRewardedVideoAd;
    }

    /**
     * Method for showing the ad. This will fire onAdDisplayed() or onAdFailedToDisplay() based on results.
     *
     * @param context App activity context that will display the ad activity
     */
    public void show(Context context) {
        // The initialization check comes first, so an uninitialized SDK reports NotInitialized
        // even when the state or context is also wrong.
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

        // Checked after the state, so an unloaded ad shown with the wrong context reports
        // NotLoaded.
        if (!(context instanceof Activity)) {
            sendDisplayError(new ZalneliaAdsError(ErrorCodes.NonActivityContext, ErrorCodes.NonActivityContext.getMessage(),
                    ERROR_CONTEXT));
            return;
        }

        if (mediationRewardedVideoAd != null) mediationRewardedVideoAd.show(context);
        // The state becomes NONE as soon as the ad is shown, so a second show reports NotLoaded
        // until another load. The ad object stays held until onAdClosed or onAdFailedToDisplay
        // destroys it.
        this.zalneliaAdState = ZalneliaAdState.NONE;
    }
}
