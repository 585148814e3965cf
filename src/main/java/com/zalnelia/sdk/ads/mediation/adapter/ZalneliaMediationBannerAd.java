/*
 * Loads, renders and tracks one banner for mediation. requestBannerAd validates the request and
 * fetches ad data on the io scheduler. Back on the main thread, it passes that data to a presenter
 * made by the factory. The presenter calls back here with the rendered view, errors or clicks, and
 * these are forwarded to the mediation listener. After load, a visibility tracker watches the
 * view; the first report of any visible area sends the burl from the ad data, and a successful
 * send raises onAdDisplayed. destroy cancels pending work and drops the listener, so callbacks
 * arriving afterwards report nothing.
 */
package com.zalnelia.sdk.ads.mediation.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import com.zalnelia.sdk.ads.core.api.ZalneliaAdsApiClient;
import com.zalnelia.sdk.ads.core.banner.presenter.BannerAdPresenterFactory;
import com.zalnelia.sdk.ads.core.banner.presenter.BannerAdViewFactory;
import com.zalnelia.sdk.ads.core.banner.presenter.BannerAdsPresenter;
import com.zalnelia.sdk.ads.core.banner.visibilitytracker.AdVisibilityTracker;
import com.zalnelia.sdk.ads.core.banner.visibilitytracker.AdVisibilityTrackerFactory;
import com.zalnelia.sdk.ads.core.banner.visibilitytracker.VisibilityTrackableAd;
import com.zalnelia.sdk.ads.core.base.AdData;
import com.zalnelia.sdk.ads.core.request.AdFormat;
import com.zalnelia.sdk.ads.core.request.RequestType;
import com.zalnelia.sdk.ads.core.tracking.ZalneliaAdsTracker;
import com.zalnelia.sdk.ads.core.tracking.TrackingRequest;
import com.zalnelia.sdk.ads.core.tracking.TrackingRequestResender;
import com.zalnelia.sdk.ads.mediation.banner.MediationBannerAd;
import com.zalnelia.sdk.ads.mediation.banner.MediationBannerAdListener;
import com.zalnelia.sdk.ads.mediation.banner.MediationBannerAdRequest;
import com.zalnelia.sdk.ads.providers.improvedigital.ImproveDigitalRequest;
import com.zalnelia.sdk.ads.schedulers.ZalneliaAdsRxSchedulers;
import com.zalnelia.sdk.ads.utils.error.ZalneliaAdsError;
import com.zalnelia.sdk.ads.utils.error.ErrorCodes;
import com.zalnelia.sdk.ads.utils.logging.LoggingUtilAds;

import io.reactivex.disposables.Disposable;

public class ZalneliaMediationBannerAd implements MediationBannerAd, BannerAdsPresenter.BannerAdsPresenterListener, VisibilityTrackableAd {

    /**
     * Used as the context of each error this class creates itself.
     */
    public static final String ERROR_CONTEXT = ZalneliaMediationBannerAd.class.getName();

    public MediationBannerAdListener mediationBannerAdListener;
    public BannerAdPresenterFactory bannerAdPresenterFactory;
    public BannerAdViewFactory bannerAdViewFactory;
    public ZalneliaAdsApiClient zalneliaAdsApiClient;
    public ZalneliaAdsRxSchedulers zalneliaAdsRxSchedulers;
    public ZalneliaAdsTracker zalneliaAdsTracker;
    public LoggingUtilAds loggingUtilAds;
    public BannerAdsPresenter bannerAdsPresenter;
    public AdVisibilityTrackerFactory adVisibilityTrackerFactory;
    public AdVisibilityTracker adVisibilityTracker;
    public TrackingRequestResender trackingRequestResender;

    /**
     * Pending ad-data request, kept so that destroy can dispose it and stop a late result from
     * rendering into a destroyed instance.
     */
    public Disposable adRequestDisposable;
    /**
     * Pending burl send, disposed by destroy for the same reason.
     */
    public Disposable burlTrackDisposable;
    /**
     * Set only once validation passes. callBurl uses it to build the tracking request, and destroy
     * clears it.
     */
    public Context context;
    public View adView;
    public AdData adData;
    /**
     * Once true, requestBannerAd returns without doing anything. Nothing resets it, so a destroyed
     * instance cannot be reused.
     */
    public boolean isDestroyed;
    /**
     * Becomes true only after a burl send succeeds; callBurl then skips. A failed send leaves it
     * false.
     */
    public boolean burlTracked;

    public ZalneliaMediationBannerAd(MediationBannerAdListener mediationBannerAdListener,
                                    BannerAdPresenterFactory bannerAdPresenterFactory,
                                    ZalneliaAdsApiClient zalneliaAdsApiClient,
                                    ZalneliaAdsRxSchedulers zalneliaAdsRxSchedulers,
                                    BannerAdViewFactory bannerAdViewFactory,
                                    ZalneliaAdsTracker zalneliaAdsTracker,
                                    LoggingUtilAds loggingUtilAds,
                                    AdVisibilityTrackerFactory adVisibilityTrackerFactory,
                                    TrackingRequestResender trackingRequestResender) {

        this.mediationBannerAdListener = mediationBannerAdListener;
        this.bannerAdPresenterFactory = bannerAdPresenterFactory;
        this.zalneliaAdsApiClient = zalneliaAdsApiClient;
        this.zalneliaAdsRxSchedulers = zalneliaAdsRxSchedulers;
        this.bannerAdViewFactory = bannerAdViewFactory;
        this.zalneliaAdsTracker = zalneliaAdsTracker;
        this.loggingUtilAds = loggingUtilAds;
        this.adVisibilityTrackerFactory = adVisibilityTrackerFactory;
        this.trackingRequestResender = trackingRequestResender;
    }

    /**
     * Checks run in order and stop at the first failure, which is reported through
     * onAdFailedToLoad with this instance as the ad. A destroyed instance returns with no callback
     * at all.
     */
    public void requestBannerAd(Context context, MediationBannerAdRequest mediationBannerAdRequest) {
        if (isDestroyed) {
            return;
        }

        // An Activity is required, so an application or service context is rejected before any
        // network work starts.
        if (!(context instanceof Activity)) {
            sendAdLoadError(new ZalneliaAdsError(ErrorCodes.NonActivityContext,
                    ErrorCodes.NonActivityContext.getMessage(), ERROR_CONTEXT));
            return;
        }

        if (mediationBannerAdRequest.getAdSize() == null) {
            sendAdLoadError(new ZalneliaAdsError(ErrorCodes.NullAdSize,
                    "Failed to request banner with unsupported size: " + mediationBannerAdRequest.getAdSize(),
                    ERROR_CONTEXT));
            return;
        }

        if (mediationBannerAdRequest.getAdUnitId() == null) {
            sendAdLoadError(new ZalneliaAdsError(ErrorCodes.NullPlacementId,
                    "Failed to request banner with invalid adUnitId: " + mediationBannerAdRequest.getAdUnitId(),
                    ERROR_CONTEXT));
            return;
        }

        // The context is stored only after every check passes, so a rejected request keeps no
        // reference to it.
        this.context = context;
        ImproveDigitalRequest improveDigitalRequest = new ImproveDigitalRequest(context,
                mediationBannerAdRequest.getAdUnitId(),
                AdFormat.BANNER,
                RequestType.STATIC,
                null,
                mediationBannerAdRequest.getAdSize());
        // The load runs on the io scheduler and is observed on the main thread, so renderAd and
        // the presenter work run where views may be touched.
        adRequestDisposable = zalneliaAdsApiClient.loadAd(improveDigitalRequest)
                .subscribeOn(zalneliaAdsRxSchedulers.io())
                .observeOn(zalneliaAdsRxSchedulers.mainThread())
                .subscribe(
                        adData -> {
                            // adData must be assigned before renderAd runs, because renderAd reads
                            // the field, not a parameter, when it creates the presenter.
                            this.adData = adData;
                            renderAd(context);
                        },
                        e -> sendAdLoadError((ZalneliaAdsError) e));
    }

    /**
     * The flag and listener are cleared first, so any later presenter or tracking callback finds a
     * null listener and reports nothing. Then the tracker, both subscriptions and the presenter
     * are stopped, and the held references are dropped.
     */
    @Override
    public void destroy() {
        isDestroyed = true;
        mediationBannerAdListener = null;

        // The tracker exists only after onAdLoaded, so it can still be null here.
        if (adVisibilityTracker != null) {
            adVisibilityTracker.destroy();
        }
        if (adRequestDisposable != null && !adRequestDisposable.isDisposed()) {
            adRequestDisposable.dispose();
        }
        if (burlTrackDisposable != null && !burlTrackDisposable.isDisposed()) {
            burlTrackDisposable.dispose();
        }

        if (bannerAdsPresenter != null) {
            bannerAdsPresenter.destroy();
            bannerAdsPresenter = null;
        }

        adRequestDisposable = null;
        burlTrackDisposable = null;
        context = null;
        adData = null;
        adView = null;
    }

    @Override
    public View getView() {
        return adView;
    }

    /**
     * Public accessors let outside code read or preset the flag. Presetting it to true stops
     * callBurl from sending anything.
     */
    public boolean isBurlTracked() {
        return burlTracked;
    }

    public void setBurlTracked(boolean burlTracked) {
        this.burlTracked = burlTracked;
    }

    /**
     * The factory may return null when it cannot build a presenter for this ad data, and that case
     * is reported with the InvalidAdType code.
     */
    private void renderAd(Context context) {
        bannerAdsPresenter = bannerAdPresenterFactory.createBannerAdsPresenter(context, adData, bannerAdViewFactory);
        if (bannerAdsPresenter != null) {
            // The listener is attached before load, so the results that load produces reach this
            // object.
            bannerAdsPresenter.setListener(this);
            bannerAdsPresenter.load();
        } else {
            ZalneliaAdsError error = new ZalneliaAdsError(ErrorCodes.InvalidAdType,
                    "Failed to request banner with invalid adUnitId: null",
                    ERROR_CONTEXT);
            sendAdLoadError(error);
        }
    }

    @Override
    public void onAdClicked(BannerAdsPresenter presenter) {
        if (mediationBannerAdListener != null) {
            mediationBannerAdListener.onAdLeftApplication();
        }
    }

    @Override
    public void onAdLoaded(BannerAdsPresenter presenter, View adView) {
        // The view is stored before the listener is told, so getView and isVisible already work
        // when the listener reacts to onAdLoaded.
        this.adView = adView;
        if (mediationBannerAdListener != null) {
            mediationBannerAdListener.onAdLoaded(this);
        }
        // Tracking starts only after the listener is notified. It uses the view's
        // ViewTreeObserver, with this object passed as the VisibilityTrackableAd to watch.
        adVisibilityTracker = adVisibilityTrackerFactory.createAdVisibilityTracker(this, adView.getViewTreeObserver());
        adVisibilityTracker.start();
    }

    @Override
    public void onAdViewLaidOut(BannerAdsPresenter presenter) {

    }

    @Override
    public void onAdError(BannerAdsPresenter presenter, ZalneliaAdsError error) {
        if (mediationBannerAdListener != null) {
            mediationBannerAdListener.onAdFailedToLoad(error, this);
        }
    }

    @Override
    public boolean isVisible() {
        if (adView == null) {
            return false;
        }
        return adView.isShown();
    }

    @Override
    public Rect positionOnScreen() {
        return new Rect();
    }

    @Override
    public void onVisibilityResult(int percent) {
        if (percent > 0) {
            if (adVisibilityTracker != null) {
                adVisibilityTracker.destroy();
            }
            callBurl();
        }
    }

    /**
     * Sends nothing if the burl was already tracked, if destroy cleared adData, or if the ad has
     * no burl. In the last case onAdDisplayed is never raised, because this is the only place that
     * raises it.
     */
    private void callBurl() {
        if (!burlTracked && adData != null && adData.getBurl() != null) {
            TrackingRequest trackingRequest = new TrackingRequest(context, adData.getBurl());
            burlTrackDisposable = zalneliaAdsTracker.send(trackingRequest)
                    .subscribeOn(zalneliaAdsRxSchedulers.io())
                    .observeOn(zalneliaAdsRxSchedulers.mainThread())
                    .subscribe(
                            integer -> {
                                // onAdDisplayed depends on the burl send succeeding, not on the
                                // visibility report alone.
                                if (mediationBannerAdListener != null) {
                                    mediationBannerAdListener.onAdDisplayed();
                                }
                                // Set after the listener is notified. From then on, further calls
                                // send nothing.
                                burlTracked = true;
                            },
                            e -> {
                                // On failure the request is handed to trackingRequestResender,
                                // which is then started. burlTracked stays false, so this send
                                // raises no onAdDisplayed.
                                loggingUtilAds.error("Banner burl tracking failed");
                                trackingRequestResender.addFailedTrackRequest(trackingRequest);
                                trackingRequestResender.start();
                            }
                    );
        }
    }

    /**
     * Shared by the validation, load and presenter-creation failures. After destroy the listener
     * is null, so the error is dropped.
     */
    private void sendAdLoadError(ZalneliaAdsError error) {
        if (mediationBannerAdListener != null) {
            mediationBannerAdListener.onAdFailedToLoad(error, this);
        }
    }

}
