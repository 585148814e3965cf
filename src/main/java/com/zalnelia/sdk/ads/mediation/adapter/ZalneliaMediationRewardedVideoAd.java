/*
 * Loads a rewarded video from the SDK's ad API, shows it in the SDK's full-screen activity and
 * turns that activity's events into mediation listener calls, including the reward. The
 * constructor registers an event channel under a random id and subscribes to it on the main
 * thread. requestRewardedVideo records the reward value, loads a VAST ad on the io scheduler and
 * stores it in the cache under a new key. show passes that key and the channel id to the activity.
 * handleAdEvent sets a reward flag when a third-quartile video event arrives, and the close event
 * pays the reward before reporting the close.
 */
package com.zalnelia.sdk.ads.mediation.adapter;

import android.content.Context;
import android.content.Intent;

import com.zalnelia.sdk.ads.channel.ZalneliaAdClickedEvent;
import com.zalnelia.sdk.ads.channel.ZalneliaAdCloseEvent;
import com.zalnelia.sdk.ads.channel.ZalneliaAdDisplayedEvent;
import com.zalnelia.sdk.ads.channel.ZalneliaAdErrorEvent;
import com.zalnelia.sdk.ads.channel.ZalneliaAdEvent;
import com.zalnelia.sdk.ads.channel.ZalneliaAdEventChannel;
import com.zalnelia.sdk.ads.channel.ZalneliaAdEventChannelContainer;
import com.zalnelia.sdk.ads.channel.ZalneliaVideoAdEvent;
import com.zalnelia.sdk.ads.core.api.ZalneliaAdsApiClient;
import com.zalnelia.sdk.ads.core.base.AdData;
import com.zalnelia.sdk.ads.core.request.AdFormat;
import com.zalnelia.sdk.ads.core.request.RequestType;
import com.zalnelia.sdk.ads.core.rewarded.RewardItem;
import com.zalnelia.sdk.ads.fullscreenad.ZalneliaAdsActivity;
import com.zalnelia.sdk.ads.internal.AdDataCache;
import com.zalnelia.sdk.ads.mediation.MediationAdListener;
import com.zalnelia.sdk.ads.mediation.rewarded.MediationRewardedVideoAd;
import com.zalnelia.sdk.ads.mediation.rewarded.MediationRewardedVideoAdRequest;
import com.zalnelia.sdk.ads.mediation.rewarded.MediationRewardedVideoListener;
import com.zalnelia.sdk.ads.providers.improvedigital.ImproveDigitalRequest;
import com.zalnelia.sdk.ads.schedulers.ZalneliaAdsRxSchedulers;
import com.zalnelia.sdk.ads.utils.ZalneliaUUID;
import com.zalnelia.sdk.ads.utils.error.ZalneliaAdsError;
import com.zalnelia.sdk.ads.utils.error.ErrorCodes;

import io.reactivex.disposables.Disposable;

import java.util.UUID;

public class ZalneliaMediationRewardedVideoAd implements MediationRewardedVideoAd {

	public static final String ERROR_CONTEXT = "com.zalnelia.sdk.ads.mediation.adapter.ZalneliaMediationRewardedVideoAd";

	public MediationRewardedVideoListener mediationRewardedVideoListener;

	public final ZalneliaAdsApiClient zalneliaAdsApiClient;
	public final ZalneliaAdsRxSchedulers zalneliaAdsRxSchedulers;
	public ZalneliaAdEventChannel zalneliaAdEventChannel;
	public ZalneliaAdEventChannelContainer zalneliaAdEventChannelContainer;
	public Disposable adEventChannelDisposable;
	public final String adEventChannelId;

	/**
	 * Set only by a third-quartile video event; read and cleared by onAdClosed.
	 */
	public boolean shouldGiveReward;
	/**
	 * Copied from the request before loading and wrapped in a RewardItem when the reward is paid.
	 */
	public int rewardedValue;

	public Disposable adLoadDisposable;

	public AdData adData;

	public AdDataCache adDataCache;

	public String adCacheId;

	public ZalneliaUUID zalneliaUUID;

	/**
	 * The channel id comes from UUID.randomUUID() here, while the cache key suffix uses the
	 * injected ZalneliaUUID.
	 */
	public ZalneliaMediationRewardedVideoAd(
	    MediationRewardedVideoListener mediationRewardedVideoListener, ZalneliaAdsApiClient zalneliaAdsApiClient,
	    ZalneliaAdsRxSchedulers zalneliaAdsRxSchedulers,
	    ZalneliaAdEventChannelContainer zalneliaAdEventChannelContainer,
	    ZalneliaAdEventChannel zalneliaAdEventChannel,
	    AdDataCache adDataCache,
	    ZalneliaUUID zalneliaUUID) {
		this.mediationRewardedVideoListener = mediationRewardedVideoListener;
		this.zalneliaAdsApiClient = zalneliaAdsApiClient;
		this.zalneliaAdsRxSchedulers = zalneliaAdsRxSchedulers;
		this.zalneliaAdEventChannelContainer = zalneliaAdEventChannelContainer;
		this.zalneliaAdEventChannel = zalneliaAdEventChannel;

		this.adEventChannelId = UUID.randomUUID().toString();

		// The channel is registered before the subscription starts, so the activity can find it by
		// id once show is called.
		this.zalneliaAdEventChannelContainer.put(this.adEventChannelId, this.zalneliaAdEventChannel);

		// Events are handled on the main thread; errors from the channel stream are printed and
		// end the subscription.
		this.adEventChannelDisposable = this.zalneliaAdEventChannel.toObservable()
		    .observeOn(this.zalneliaAdsRxSchedulers.mainThread())
		    .subscribe(this::handleAdEvent, e -> e.printStackTrace());

		this.adDataCache = adDataCache;
		this.zalneliaUUID = zalneliaUUID;
	}

	@Override
	public void destroy() {
		if (null != adEventChannelDisposable && !adEventChannelDisposable.isDisposed()) {
			adEventChannelDisposable.dispose();
		}

		if (null != zalneliaAdEventChannel) {
			zalneliaAdEventChannel.close();
		}

		if (null != adLoadDisposable && !adLoadDisposable.isDisposed()) {
			adLoadDisposable.dispose();
		}

		// The cache is only nulled here, so if it and adData are both set, the load callback
		// stored the entry under adCacheId.
		if (null != adDataCache && null != adData) {
			adDataCache.remove(adCacheId);
		}

		if (null != zalneliaAdEventChannelContainer) {
			zalneliaAdEventChannelContainer.remove(adEventChannelId);
		}

		adLoadDisposable = null;
		mediationRewardedVideoListener = null;
		adData = null;
		adDataCache = null;

		adEventChannelDisposable = null;
		zalneliaAdEventChannel = null;
		zalneliaAdEventChannelContainer = null;
	}

	public AdData getAdData() {
		return adData;
	}

	public MediationRewardedVideoListener getAdListener() {
		return mediationRewardedVideoListener;
	}

	/**
	 * Only the ad unit id is checked; a null id reports a load failure synchronously and makes no
	 * request. The reward value is stored before loading, so the close handler uses the value from
	 * the latest request.
	 */
	public void requestRewardedVideo(Context context, MediationRewardedVideoAdRequest rewardedVideoAdRequest) {
		if (rewardedVideoAdRequest.getAdUnitId() == null) {
			onAdFailedToLoad(new ZalneliaAdsError(ErrorCodes.NullPlacementId, "Failed to request rewarded video with invalid adUnitId: " + rewardedVideoAdRequest.getAdUnitId(), ERROR_CONTEXT));
			return;
		}

		rewardedValue = rewardedVideoAdRequest.getRewardedValue();

		// Rewarded requests always ask for VAST, whatever the request's ad type.
		ImproveDigitalRequest improvedigitalRequest = new ImproveDigitalRequest(context, rewardedVideoAdRequest.getAdUnitId(), AdFormat.REWARDED_VIDEO, RequestType.VAST, null, null);
		adLoadDisposable = zalneliaAdsApiClient.loadAd(improvedigitalRequest)
		    .subscribeOn(zalneliaAdsRxSchedulers.io())
		    .observeOn(zalneliaAdsRxSchedulers.mainThread())
		    .subscribe(adData -> {
			    this.adData = adData;

			    if (null != adDataCache) {
				    // The key is the creative id followed by a generated UUID, e.g. crid "123"
				    // gives "123" plus the UUID string, so repeated loads get separate keys.
				    adCacheId = this.adData.getCrid() + zalneliaUUID.generateUUID();
				    adDataCache.put(adCacheId, this.adData);
			    }

			    // The listener is read once into a local, so the check and the call use the same
			    // reference.
			    MediationAdListener listener = mediationRewardedVideoListener;
			    if (null != listener) {
				    listener.onAdLoaded(this);
			    }
		    }, zalneliaAdsError -> onAdFailedToLoad((ZalneliaAdsError) zalneliaAdsError));
	}

	@Override
	public void show(Context context) {
		Intent intent = new Intent(context, ZalneliaAdsActivity.class);
		intent.putExtra("extra_ad_cache_key", adCacheId);
		intent.putExtra("extra_ad_event_channel_key", adEventChannelId);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private void handleAdEvent(ZalneliaAdEvent zalneliaAdEvent) {
		if (zalneliaAdEvent instanceof ZalneliaAdDisplayedEvent) {
			onAdDisplayed();
		} else if (zalneliaAdEvent instanceof ZalneliaAdClickedEvent) {
			onAdClicked();
		} else if (zalneliaAdEvent instanceof ZalneliaAdCloseEvent) {
			onAdClosed();
		} else if (zalneliaAdEvent instanceof ZalneliaAdErrorEvent) {
			onAdFailedToDisplay(((ZalneliaAdErrorEvent) zalneliaAdEvent).getZalneliaAdsError());
		} else if (zalneliaAdEvent instanceof ZalneliaVideoAdEvent) { // reward is earned once the third quartile is reached
			ZalneliaVideoAdEvent videoAdEvent = (ZalneliaVideoAdEvent) zalneliaAdEvent;
			// Other video event types leave the flag unchanged, so an earlier third-quartile event
			// still counts at close.
			if (videoAdEvent.getVideoAdEventType() == ZalneliaVideoAdEvent.VideoAdEventType.THIRD_QUARTILE) {
				shouldGiveReward = true;
			}
		}
	}

	private void onAdClicked() {
		if (null != mediationRewardedVideoListener) {
			mediationRewardedVideoListener.onAdLeftApplication();
		}
	}

	/**
	 * With the flag set and rewardedValue 10, the listener gets onUserRewardEarned(RewardItem(10))
	 * and then onAdClosed. The flag is cleared so a second close pays nothing. With no listener,
	 * nothing is called and the flag stays set.
	 */
	private void onAdClosed() {
		if (null != mediationRewardedVideoListener) {
			if (shouldGiveReward) {
				mediationRewardedVideoListener.onUserRewardEarned(new RewardItem(rewardedValue));
				shouldGiveReward = false;
			}

			mediationRewardedVideoListener.onAdClosed();
		}
	}

	private void onAdDisplayed() {
		if (null != mediationRewardedVideoListener) {
			mediationRewardedVideoListener.onAdDisplayed();
		}
	}

	private void onAdFailedToDisplay(ZalneliaAdsError zalneliaAdsError) {
		if (null != mediationRewardedVideoListener) {
			// The error is re-tagged with this adapter's context. The two null arguments keep the
			// error's code and message.
			mediationRewardedVideoListener.onAdFailedToDisplay(zalneliaAdsError.copy(null, null, ERROR_CONTEXT));
		}
	}

	/**
	 * Used both for the synchronous ad unit check and for errors from the load request, so every
	 * load failure carries this adapter's context.
	 */
	private void onAdFailedToLoad(ZalneliaAdsError zalneliaAdsError) {
		if (null != mediationRewardedVideoListener) {
			mediationRewardedVideoListener.onAdFailedToLoad(zalneliaAdsError.copy(null, null, ERROR_CONTEXT), this);
		}
	}
}
