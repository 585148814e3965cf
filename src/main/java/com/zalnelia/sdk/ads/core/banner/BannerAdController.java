/*
 * Drives a banner view's ad lifecycle. loadAd checks SDK initialization and configuration, then
 * fetchAd asks a mediation adapter selector for an adapter and sends it a request built from the
 * ad unit id, size, test-mode flag and config, with this controller as the listener. When an
 * adapter fails, onAdFailedToLoad moves on to the next adapter until the selector has none left,
 * then reports the error; on success onAdLoaded swaps the new ad view into the banner view. A
 * refresh scheduler reruns the fetch on a timer that visibility, pause and resume start and stop,
 * and destroy sets wasDestroyed so late load callbacks only release the ad they carry.
 */
package com.zalnelia.sdk.ads.core.banner;

import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zalnelia.sdk.ads.config.models.ZalneliaSDKConfig;
import com.zalnelia.sdk.ads.core.banner.parser.BannerAdViewAttributeParser;
import com.zalnelia.sdk.ads.core.banner.scheduler.BannerAdRefreshScheduler;
import com.zalnelia.sdk.ads.internal.InternalZalneliaAds;
import com.zalnelia.sdk.ads.internal.SDKDependencyProvider;
import com.zalnelia.sdk.ads.mediation.MediationAdapter;
import com.zalnelia.sdk.ads.mediation.adapter.ZalneliaMediationBannerAd;
import com.zalnelia.sdk.ads.mediation.banner.MediationBannerAd;
import com.zalnelia.sdk.ads.mediation.banner.MediationBannerAdListener;
import com.zalnelia.sdk.ads.mediation.banner.MediationBannerAdRequestFactory;
import com.zalnelia.sdk.ads.mediation.selector.MediationAdapterSelector;
import com.zalnelia.sdk.ads.mediation.selector.MediationAdapterSelectorFactory;
import com.zalnelia.sdk.ads.privacypolicy.PrivacyPolicyViewCreator;
import com.zalnelia.sdk.ads.utils.error.ZalneliaAdsError;
import com.zalnelia.sdk.ads.utils.error.ErrorCodes;
import com.zalnelia.sdk.ads.utils.logging.LoggingUtilAds;

public class BannerAdController implements MediationBannerAdListener {

    /**
     * Default size when neither XML attributes nor the setter supply one; the attribute
     * constructor may overwrite it.
     */
    public BannerAdSize adSize = BannerAdSize.SMART_BANNER;

    public MediationAdapterSelectorFactory mediationAdapterSelectorFactory;
    public MediationBannerAdRequestFactory mediationBannerAdRequestFactory;
    public InternalZalneliaAds internalZalneliaAds;
    public BannerAdRefreshScheduler bannerAdRefreshScheduler;
    public ZalneliaSDKConfig zalneliaSDKConfig;
    /**
     * Built lazily once both a config and a non-empty ad unit id exist. It keeps the position in
     * the adapter waterfall across fetchAd and onAdFailedToLoad, and refreshRunnable resets it.
     */
    public MediationAdapterSelector mediationAdapterSelector;
    public LoggingUtilAds loggingUtilAds;
    public PrivacyPolicyViewCreator privacyPolicyViewCreator;

    /**
     * The ad currently attached to the view; it is owned here and destroyed when replaced or when
     * the controller is destroyed.
     */
    public MediationBannerAd mediationBannerAd;
    public BannerAdView.BannerAdEventListener bannerAdEventListener;

    public BannerAdView bannerAdView;
    public String adUnitId;
    /**
     * True from the first adapter request of a waterfall until onAdLoaded or the end of the
     * mediation loop; fetchAd sets it, and only those two callbacks or setLoading clear it.
     */
    public boolean isLoading;
    /**
     * Once true, fetchAd (when not already loading) reports ViewDestroyed, and both load callbacks
     * just destroy the ad they receive.
     */
    public boolean wasDestroyed;

    /**
     * Takes every collaborator from the caller and builds no selector; fetchAd or loadAd creates
     * it on first use.
     */
    public BannerAdController(String adUnitId, BannerAdView bannerAdView,
                              InternalZalneliaAds internalZalneliaAds,
                              BannerAdRefreshScheduler bannerAdRefreshScheduler,
                              ZalneliaSDKConfig zalneliaSDKConfig,
                              MediationAdapterSelectorFactory mediationAdapterSelectorFactory,
                              MediationBannerAdRequestFactory mediationBannerAdRequestFactory,
                              LoggingUtilAds loggingUtilAds,
                              PrivacyPolicyViewCreator privacyPolicyViewCreator) {
        this.adUnitId = adUnitId;
        this.bannerAdView = bannerAdView;
        this.internalZalneliaAds = internalZalneliaAds;
        this.bannerAdRefreshScheduler = bannerAdRefreshScheduler;
        this.zalneliaSDKConfig = zalneliaSDKConfig;
        this.mediationAdapterSelectorFactory = mediationAdapterSelectorFactory;
        this.mediationBannerAdRequestFactory = mediationBannerAdRequestFactory;
        this.loggingUtilAds = loggingUtilAds;
        this.privacyPolicyViewCreator = privacyPolicyViewCreator;
    }

    /**
     * Used by BannerAdView: reads placement id and size from XML attributes when present, then
     * pulls the remaining collaborators from SDKDependencyProvider.
     */
    public BannerAdController(BannerAdView bannerAdView, AttributeSet attrs) {
        if (attrs != null) {
            BannerAdViewAttributeParser attributeParser = new BannerAdViewAttributeParser(attrs);
            // zalneliaSDKConfig is still null here, so no selector is built yet; loadAd or fetchAd
            // builds it later.
            setAdUnitId(attributeParser.getPlacementId());
            adSize = attributeParser.getBannerAdSize();
        } else {
            adSize = BannerAdSize.SMART_BANNER;
        }

        this.bannerAdView = bannerAdView;
        // refreshRunnable is already assigned here because instance field initializers run before
        // the constructor body, so the scheduler receives a non-null runnable.
        initializeBannerAdController();
    }

    private void initializeBannerAdController() {
        this.internalZalneliaAds = InternalZalneliaAds.getInstance();
        this.bannerAdRefreshScheduler = new BannerAdRefreshScheduler(SDKDependencyProvider.getZalneliaAdsRxSchedulers(), refreshRunnable);
        this.zalneliaSDKConfig = SDKDependencyProvider.getZalneliaSDKConfigProvider().getZalneliaSDKConfig();
        this.mediationAdapterSelectorFactory = SDKDependencyProvider.getMediationAdapterSelectorFactory();
        this.mediationBannerAdRequestFactory = SDKDependencyProvider.getMediationBannerAdRequestFactory();
        this.loggingUtilAds = SDKDependencyProvider.getLoggingUtilAds();
        this.privacyPolicyViewCreator = SDKDependencyProvider.getPrivacyPolicyViewCreator();
    }

    public void setBannerAdEventListener(BannerAdView.BannerAdEventListener bannerAdEventListener) {
        this.bannerAdEventListener = bannerAdEventListener;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        // The selector is rebuilt only when a config is present and the id is non-empty; otherwise
        // any existing selector is kept, and fetchAd creates one later if it is still null.
        if (zalneliaSDKConfig != null && adUnitId != null && !adUnitId.isEmpty()) {
            this.mediationAdapterSelector = mediationAdapterSelectorFactory.createWithAdUnitId(adUnitId, zalneliaSDKConfig);
        }
    }

    public void setBannerAdSize(BannerAdSize adSize) {
        this.adSize = adSize;
    }

    public BannerAdSize getAdSize() {
        return adSize;
    }

    /**
     * Entry point for a fresh load. Errors for an uninitialized SDK or a missing config go to the
     * listener and return here without touching the scheduler.
     */
    public void loadAd() {
        if (!internalZalneliaAds.isInitialized()) {
            ZalneliaAdsError zalneliaAdsError = new ZalneliaAdsError(ErrorCodes.NotInitialized,
                    ErrorCodes.NotInitialized.getMessage(), "com.zalnelia.sdk.ads.ZalneliaAds");
            sendAdLoadErrorCode(zalneliaAdsError);
            return;
        }

        // A controller created before the config was available picks it up lazily here and
        // rebuilds the selector with it.
        if (zalneliaSDKConfig == null) {
            if (SDKDependencyProvider.getZalneliaSDKConfigProvider().getZalneliaSDKConfig() == null) {
                ZalneliaAdsError zalneliaAdsError = new ZalneliaAdsError(ErrorCodes.NoSDKConfigFound,
                        ErrorCodes.NoSDKConfigFound.getMessage(), "com.zalnelia.sdk.ads.ZalneliaAds");
                sendAdLoadErrorCode(zalneliaAdsError);
                return;
            } else {
                this.zalneliaSDKConfig = SDKDependencyProvider.getZalneliaSDKConfigProvider()
                        .getZalneliaSDKConfig();
                this.mediationAdapterSelector = mediationAdapterSelectorFactory.createWithAdUnitId(adUnitId, zalneliaSDKConfig);
            }
        }

        fetchAd();
        // The refresh rate is applied on every loadAd call, even when fetchAd returned early with
        // an error.
        bannerAdRefreshScheduler.setRefreshRate(zalneliaSDKConfig.getBannerRefreshRate());
        // The refresh timer only starts when the view is shown; otherwise the visibility callback
        // or resume starts it. After destroy there is no view and no timer.
        if (bannerAdView != null && bannerAdView.isShown()) {
            bannerAdRefreshScheduler.start();
        }
    }

    private void fetchAd() {
        // A waterfall is already in progress, so a refresh tick or a second loadAd is silently
        // dropped instead of starting a parallel chain.
        if (isLoading) {
            return;
        }

        if (wasDestroyed) {
            ZalneliaAdsError error = new ZalneliaAdsError(ErrorCodes.ViewDestroyed,
                    ErrorCodes.ViewDestroyed.getMessage(), "com.zalnelia.sdk.ads.ZalneliaAds");
            sendAdLoadErrorCode(error);
            return;
        }

        if (adUnitId == null || adUnitId.isEmpty()) {
            ZalneliaAdsError zalneliaAdsError = new ZalneliaAdsError(ErrorCodes.NullPlacementId,
                    ErrorCodes.NullPlacementId.getMessage(), "com.zalnelia.sdk.ads.ZalneliaAds");
            sendAdLoadErrorCode(zalneliaAdsError);
            return;
        }

        // Covers controllers that never built a selector, such as the injected constructor or a
        // view whose id was set before the config existed.
        if (mediationAdapterSelector == null) {
            mediationAdapterSelector = mediationAdapterSelectorFactory.createWithAdUnitId(this.adUnitId, zalneliaSDKConfig);
        }

        final MediationAdapter mediationAdapter = mediationAdapterSelector.getNextMediationAdapter();

        // A null result means the selector has no adapter left for this ad unit.
        if (mediationAdapter == null) {
            ZalneliaAdsError zalneliaAdsError = new ZalneliaAdsError(ErrorCodes.NoAdapterFound,
                    ErrorCodes.NoAdapterFound.getMessage(), "com.zalnelia.sdk.ads.ZalneliaAds");
            sendAdLoadErrorCode(zalneliaAdsError);
            return;
        }

        loggingUtilAds.info("Requesting banner Ad from: " + mediationAdapter.toString());

        // Set before the adapter call so that a callback arriving synchronously from loadBannerAd
        // finds the chain running and can clear the flag.
        isLoading = true;
        mediationAdapter.loadBannerAd(
                bannerAdView.getContext(),
                mediationBannerAdRequestFactory.createRequest(
                        mediationAdapterSelector.getCurrentNetworkId(), adSize, adUnitId,
                        internalZalneliaAds.getSettings().isTestModeEnabled(), zalneliaSDKConfig
                ),
                this
        );
    }

    /**
     * Errors are dropped when no listener is set, including after destroy has cleared it.
     */
    private void sendAdLoadErrorCode(ZalneliaAdsError zalneliaAdsError) {
        if (bannerAdEventListener != null) {
            bannerAdEventListener.onAdFailedToLoad(bannerAdView, zalneliaAdsError);
        }
    }

    /**
     * The visibility argument is ignored; the view's own current visibility decides whether the
     * timer runs.
     */
    public void adViewVisibilityChange(int visibility) {
        if (bannerAdView != null && bannerAdView.getVisibility() == View.VISIBLE) {
            bannerAdRefreshScheduler.start();
        } else {
            bannerAdRefreshScheduler.stop();
        }
    }

    /**
     * Only the refresh timer stops; a load already in flight still completes through the
     * callbacks.
     */
    public void pause() {
        bannerAdRefreshScheduler.stop();
    }

    public void resume() {
        bannerAdRefreshScheduler.start();
    }

    /**
     * The flag is set first so any adapter callback arriving later finds the controller destroyed;
     * the listener and view references are dropped at the end.
     */
    public void destroy() {
        wasDestroyed = true;

        bannerAdRefreshScheduler.stop();

        if (mediationBannerAd != null) {
            mediationBannerAd.destroy();
            mediationBannerAd = null;
        }

        bannerAdEventListener = null;
        bannerAdView = null;
    }

    /**
     * Each tick resets the selector so the new request starts again from the first adapter; a
     * tick while a chain is still loading leaves that chain's adapter order alone.
     */
    public Runnable refreshRunnable = () -> {
        if (mediationAdapterSelector != null && !isLoading) {
            mediationAdapterSelector.reset();
        }

        // While a chain is still loading, fetchAd returns at once, so the tick does nothing.
        fetchAd();
    };

    @Override
    public void onAdDisplayed() {
        if (bannerAdEventListener != null) {
            bannerAdEventListener.onAdDisplayed(bannerAdView);
        }
    }

    @Override
    public void onAdFailedToDisplay(ZalneliaAdsError error) {
        if (bannerAdEventListener != null) {
            bannerAdEventListener.onAdFailedToDisplay(bannerAdView, error);
        }
    }

    @Override
    public void onAdClosed() {
        if (bannerAdEventListener != null) {
            bannerAdEventListener.onAdClosed(bannerAdView);
        }
    }

    @Override
    public void onAdLeftApplication() {
        if (bannerAdEventListener != null) {
            bannerAdEventListener.onAdLeftApplication(bannerAdView);
        }
    }

    @Override
    public void onAdLoaded(MediationBannerAd bannerAd) {
        // A load that finishes after destroy is released at once instead of being attached to the
        // view.
        if (wasDestroyed) {
            bannerAd.destroy();
            return;
        }

        if (mediationBannerAd != null) {
            mediationBannerAd.destroy();
        }
        mediationBannerAd = bannerAd;

        // Ads from this SDK's own adapter get fixed pixel dimensions from adSize and are wrapped
        // in a privacy-policy view; for BANNER that is 320x50 dp converted by densityUtil. Other
        // networks' views wrap their content.
        boolean isZalneliaMediationAd = mediationBannerAd instanceof ZalneliaMediationBannerAd;

        RelativeLayout.LayoutParams layoutParams;
        if (isZalneliaMediationAd) {
            layoutParams = new RelativeLayout.LayoutParams(
                    adSize.getWidthInPixels(), adSize.getHeightInPixels());
        } else {
            layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Centers the ad inside the banner view, whichever size branch was taken.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        if (isZalneliaMediationAd) {
            View policyView = privacyPolicyViewCreator.createPolicyViewForBanner(
                    bannerAdView.getContext(), mediationBannerAd.getView());
            bannerAdView.addAdView(policyView, layoutParams);
        } else {
            bannerAdView.addAdView(mediationBannerAd.getView(), layoutParams);
        }

        if (bannerAdEventListener != null) {
            bannerAdEventListener.onAdLoaded(bannerAdView);
        }

        // Cleared last, after the view swap and the listener call, so a fetch triggered from
        // inside the listener is still ignored.
        isLoading = false;
    }

    @Override
    public void onAdFailedToLoad(ZalneliaAdsError error, MediationBannerAd mediationBannerAd) {
        loggingUtilAds.error("Banner ad error: " + error.getMessage());
        // The failed ad object is released first, even when the controller was destroyed in the
        // meantime.
        mediationBannerAd.destroy();

        if (wasDestroyed) {
            return;
        }

        // Advances within the same waterfall; isLoading stays true across these retries.
        final MediationAdapter mediationAdapter = mediationAdapterSelector.getNextMediationAdapter();
        if (mediationAdapter != null) {
            loggingUtilAds.info("Requesting banner Ad from: " + mediationAdapter.toString());
            mediationAdapter.loadBannerAd(
                    bannerAdView.getContext(),
                    mediationBannerAdRequestFactory.createRequest(
                            mediationAdapterSelector.getCurrentNetworkId(),
                            adSize, adUnitId, internalZalneliaAds.getSettings().isTestModeEnabled(),
                            zalneliaSDKConfig),
                    this
            );
        } else {
            // Only the last adapter's error reaches the listener; earlier failures are only
            // logged.
            loggingUtilAds.info("End of banner ad mediation loop");
            isLoading = false;
            sendAdLoadErrorCode(error);
        }
    }

    public MediationAdapterSelector getMediationAdapterSelector() {
        return mediationAdapterSelector;
    }

    public boolean isLoading() {
        return isLoading;
    }

    /**
     * These setters force the loading and destroyed flags directly, bypassing the checks in
     * fetchAd and in the callbacks.
     */
    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    public void setWasDestroyed(boolean wasDestroyed) {
        this.wasDestroyed = wasDestroyed;
    }

    /**
     * Replaces the held ad without destroying the previous one.
     */
    public void setMediationBannerAd(MediationBannerAd mediationBannerAd) {
        this.mediationBannerAd = mediationBannerAd;
    }
}
