/*
 * Loads an interstitial from the SDK's ad API and hands it to a mediation listener, then shows it
 * in the SDK's full-screen activity and relays that activity's events back. The constructor
 * registers an event channel in a shared container under a fresh id and subscribes to it on the
 * main thread. requestInterstitialAd loads on the io scheduler and stores the result in the ad
 * cache under a new key. show passes that key and the channel id to the activity, so the activity
 * can find the ad and post events that handleAdEvent turns into listener calls. destroy releases
 * the subscriptions, the cache entry and the channel registration.
 */
package com.zalnelia.sdk.ads.mediation.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zalnelia.sdk.ads.channel.ZalneliaAdClickedEvent;
import com.zalnelia.sdk.ads.channel.ZalneliaAdCloseEvent;
import com.zalnelia.sdk.ads.channel.ZalneliaAdDisplayedEvent;
import com.zalnelia.sdk.ads.channel.ZalneliaAdErrorEvent;
import com.zalnelia.sdk.ads.channel.ZalneliaAdEvent;
import com.zalnelia.sdk.ads.channel.ZalneliaAdEventChannel;
import com.zalnelia.sdk.ads.channel.ZalneliaAdEventChannelContainer;
import com.zalnelia.sdk.ads.core.api.ZalneliaAdsApiClient;
import com.zalnelia.sdk.ads.core.base.AdData;
import com.zalnelia.sdk.ads.core.request.AdFormat;
import com.zalnelia.sdk.ads.core.request.AdType;
import com.zalnelia.sdk.ads.core.request.RequestType;
import com.zalnelia.sdk.ads.core.tracking.ZalneliaAdsTracker;
import com.zalnelia.sdk.ads.core.tracking.TrackingRequest;
import com.zalnelia.sdk.ads.fullscreenad.ZalneliaAdsActivity;
import com.zalnelia.sdk.ads.internal.AdDataCache;
import com.zalnelia.sdk.ads.mediation.MediationAdListener;
import com.zalnelia.sdk.ads.mediation.interstitial.MediationInterstitialAd;
import com.zalnelia.sdk.ads.mediation.interstitial.MediationInterstitialAdListener;
import com.zalnelia.sdk.ads.mediation.interstitial.MediationInterstitialAdRequest;
import com.zalnelia.sdk.ads.providers.improvedigital.ImproveDigitalRequest;
import com.zalnelia.sdk.ads.schedulers.ZalneliaAdsRxSchedulers;
import com.zalnelia.sdk.ads.utils.ZalneliaUUID;
import com.zalnelia.sdk.ads.utils.error.ZalneliaAdsError;
import com.zalnelia.sdk.ads.utils.error.ErrorCodes;
import com.zalnelia.sdk.ads.utils.logging.LoggingUtilAds;

import io.reactivex.disposables.Disposable;

public class ZalneliaMediationInterstitialAd implements MediationInterstitialAd {

	public static final String ERROR_CONTEXT = "com.zalnelia.sdk.ads.mediation.adapter.ZalneliaMediationInterstitialAd";

	public MediationInterstitialAdListener mediationInterstitialAdListener;

	public Disposable adLoadRequestDisposable;

	public Disposable disposable;

	public final ZalneliaAdsApiClient zalneliaAdsApiClient;

	public Disposable adTrackingDisposable;
	public final ZalneliaAdsRxSchedulers zalneliaAdsRxSchedulers;

	public AdData adData;

	public AdDataCache adDataCache;

	public ZalneliaAdEventChannel zalneliaAdEventChannel;
	public ZalneliaAdEventChannelContainer zalneliaAdEventChannelContainer;

	/**
	 * Key under which the channel is registered in the container and handed to the activity; fixed
	 * at construction and unchanged after destroy.
	 */
	public final String adEventChannelId;

	/**
	 * Set only by a successful load while the cache is present, so it stays null before that and
	 * show would pass a null cache key.
	 */
	public String adCacheId;

	public ZalneliaUUID zalneliaUUID;

	public ZalneliaAdsTracker zalneliaAdsTracker;

	public LoggingUtilAds loggingUtilAds;

	public ZalneliaMediationInterstitialAd(MediationInterstitialAdListener mediationInterstitialAdListener, ZalneliaAdsApiClient zalneliaAdsApiClient, ZalneliaAdsRxSchedulers zalneliaAdsRxSchedulers, ZalneliaAdEventChannelContainer zalneliaAdEventChannelContainer, ZalneliaAdEventChannel zalneliaAdEventChannel, AdDataCache adDataCache, ZalneliaAdsTracker zalneliaAdsTracker, LoggingUtilAds loggingUtilAds, ZalneliaUUID zalneliaUUID) {

		this.zalneliaAdsRxSchedulers = zalneliaAdsRxSchedulers;
		this.mediationInterstitialAdListener = mediationInterstitialAdListener;
		this.zalneliaAdsApiClient = zalneliaAdsApiClient;
		this.zalneliaAdEventChannelContainer = zalneliaAdEventChannelContainer;
		this.zalneliaAdEventChannel = zalneliaAdEventChannel;
		this.zalneliaUUID = zalneliaUUID;

		// The channel is registered under its id before any subscription, so it can be looked up
		// as soon as the object exists.
		adEventChannelId = zalneliaUUID.generateUUID();

		this.zalneliaAdEventChannelContainer.put(adEventChannelId, this.zalneliaAdEventChannel);

		// Events are observed on the main thread, so every listener callback below runs there.
		this.disposable = this.zalneliaAdEventChannel.toObservable()
		    .observeOn(zalneliaAdsRxSchedulers.mainThread())
		    .subscribe(this::handleAdEvent, throwable -> {

		    });

		this.adDataCache = adDataCache;
		this.zalneliaAdsTracker = zalneliaAdsTracker;
		this.loggingUtilAds = loggingUtilAds;
	}

	@Override
	public void destroy() {
		mediationInterstitialAdListener = null;

		if (null != adLoadRequestDisposable && !adLoadRequestDisposable.isDisposed()) {
			adLoadRequestDisposable.dispose();
		}

		if (null != disposable && !disposable.isDisposed()) {
			disposable.dispose();
		}

		if (null != adTrackingDisposable && !adTrackingDisposable.isDisposed()) {
			adTrackingDisposable.dispose();
		}

		if (null != zalneliaAdEventChannel) {
			zalneliaAdEventChannel.close();
		}

		// adDataCache is only nulled here, so if both it and adData are set, the load callback
		// stored the entry under adCacheId.
		if (null != adDataCache && null != adData) {
			adDataCache.remove(adCacheId);
		}

		if (null != zalneliaAdEventChannelContainer) {
			zalneliaAdEventChannelContainer.remove(adEventChannelId);
		}

		adData = null;
		adDataCache = null;

		adLoadRequestDisposable = null;
		disposable = null;
		adTrackingDisposable = null;
		zalneliaAdEventChannel = null;
		zalneliaAdEventChannelContainer = null;
	}

	public AdData getAdData() {
		return adData;
	}

	public MediationInterstitialAdListener getAdListener() {
		return mediationInterstitialAdListener;
	}

	/**
	 * Requires an Activity context and a non-null ad unit id; if either check fails,
	 * onAdFailedToLoad is called synchronously and no request is made.
	 */
	public void requestInterstitialAd(Context context, MediationInterstitialAdRequest interstitialAdRequest) {

		if (!(context instanceof Activity)) {
			sendLoadError(new ZalneliaAdsError(ErrorCodes.NonActivityContext, ErrorCodes.NonActivityContext.getMessage(), ERROR_CONTEXT));
			return;
		}

		if (interstitialAdRequest.getAdUnitId() == null) {
			sendLoadError(new ZalneliaAdsError(ErrorCodes.NullPlacementId, "Failed to request interstitial with invalid adUnitId: " + interstitialAdRequest.getAdUnitId(), ERROR_CONTEXT));
			return;
		}

		// An ad type of AdType.VAST yields RequestType.VAST; any other ad type, including null,
		// yields RequestType.STATIC.
		ImproveDigitalRequest improveDigitalRequest = new ImproveDigitalRequest(context, interstitialAdRequest.getAdUnitId(), AdFormat.INTERSTITIAL, interstitialAdRequest.getAdType() == AdType.VAST ? RequestType.VAST : RequestType.STATIC, null, null);

		// The disposable is kept so destroy can cancel a load that is still pending.
		adLoadRequestDisposable = zalneliaAdsApiClient.loadAd(improveDigitalRequest)
		    .subscribeOn(zalneliaAdsRxSchedulers.io())
		    .observeOn(zalneliaAdsRxSchedulers.mainThread())
		    .subscribe(adData -> {
			    this.adData = adData;

			    if (null != adDataCache) {
				    // The key is the creative id followed by a generated UUID, e.g. crid "123"
				    // gives "123" plus the UUID string, so repeated loads of one creative get
				    // separate keys.
				    adCacheId = this.adData.getCrid() + zalneliaUUID.generateUUID();
				    adDataCache.put(adCacheId, this.adData);
			    }

			    // The field is read once into a local, so the null check and the call use the same
			    // reference.
			    MediationAdListener listener = mediationInterstitialAdListener;
			    if (null != listener) {
				    listener.onAdLoaded(this);
			    }
		    }, zalneliaAdsError -> sendLoadError((ZalneliaAdsError) zalneliaAdsError));
	}

	@Override
	public void show(Context context) {
		Intent intent = new Intent(context, ZalneliaAdsActivity.class);
		intent.putExtra("extra_ad_cache_key", adCacheId);
		intent.putExtra("extra_ad_event_channel_key", adEventChannelId);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Event types other than the four handled here are ignored.
	 */
	private void handleAdEvent(ZalneliaAdEvent zalneliaAdEvent) {
		if (zalneliaAdEvent instanceof ZalneliaAdDisplayedEvent) {
			onAdDisplayed();
		} else if (zalneliaAdEvent instanceof ZalneliaAdClickedEvent) {
			onAdClicked();
		} else if (zalneliaAdEvent instanceof ZalneliaAdCloseEvent) {
			onAdClosed();
		} else if (zalneliaAdEvent instanceof ZalneliaAdErrorEvent) {
			onAdFailedToDisplay(((ZalneliaAdErrorEvent) zalneliaAdEvent).getZalneliaAdsError());
		}
	}

	/**
	 * A click is reported to the listener as leaving the application.
	 */
	private void onAdClicked() {
		if (null != mediationInterstitialAdListener) {
			mediationInterstitialAdListener.onAdLeftApplication();
		}
	}

	private void onAdClosed() {
		if (null != mediationInterstitialAdListener) {
			mediationInterstitialAdListener.onAdClosed();
		}
	}

	/**
	 * The burl is requested even when the listener has been cleared, after the listener is
	 * notified.
	 */
	private void onAdDisplayed() {
		if (null != mediationInterstitialAdListener) {
			mediationInterstitialAdListener.onAdDisplayed();
		}

		callBurl();
	}

	private void onAdFailedToDisplay(ZalneliaAdsError zalneliaAdsError) {
		if (null != mediationInterstitialAdListener) {
			mediationInterstitialAdListener.onAdFailedToDisplay(zalneliaAdsError);
		}
	}

	private void sendLoadError(ZalneliaAdsError zalneliaAdsError) {
		if (null != mediationInterstitialAdListener) {
			mediationInterstitialAdListener.onAdFailedToLoad(zalneliaAdsError, this);
		}
	}

	/**
	 * Runs once per displayed event and does nothing without ad data or a burl. The response bytes
	 * are discarded and only a failure is logged. Each call replaces adTrackingDisposable, so
	 * destroy cancels only the latest request.
	 */
	private void callBurl() {
		if (null != adData && null != adData.getBurl()) {
			// The type is captured before the async call, so the failure message does not read
			// adData after destroy has nulled it.
			final String adType = adData.getType();

			TrackingRequest trackingRequest = new TrackingRequest(null, adData.getBurl());
			adTrackingDisposable = zalneliaAdsTracker.send(trackingRequest)
			    .subscribeOn(zalneliaAdsRxSchedulers.io())
			    .observeOn(zalneliaAdsRxSchedulers.mainThread())
			    .subscribe(bytes -> {

			    }, throwable -> {
				    loggingUtilAds.error("Interstitial " + adType + " burl tracking failed");
			    });
		}
	}
}
