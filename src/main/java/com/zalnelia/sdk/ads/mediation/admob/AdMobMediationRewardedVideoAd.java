/*
 * Wraps the Google Mobile Ads rewarded format behind the SDK's mediation rewarded video interface.
 * requestRewardedVideoAd checks the context and ad unit id, then starts RewardedAd.load with this
 * object as the load callback. On success, onAdLoaded keeps the ad, attaches a full-screen
 * callback that forwards display, impression, click and dismissal events, and reports the load;
 * load failures become ZalneliaAdsError values. Every listener call first checks the listener for
 * null, so once destroy clears it, later callbacks notify nobody.
 */
package com.zalnelia.sdk.ads.mediation.admob;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.zalnelia.sdk.ads.mediation.rewarded.MediationRewardedVideoAd;
import com.zalnelia.sdk.ads.mediation.rewarded.MediationRewardedVideoAdRequest;
import com.zalnelia.sdk.ads.mediation.rewarded.MediationRewardedVideoListener;
import com.zalnelia.sdk.ads.utils.error.ZalneliaAdsError;
import com.zalnelia.sdk.ads.utils.error.ErrorCodes;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**
 * Acts as its own RewardedAdLoadCallback, so the stored ad and listener are per-instance state
 * shared by the load callbacks, show and destroy.
 */
public class AdMobMediationRewardedVideoAd extends RewardedAdLoadCallback implements MediationRewardedVideoAd {

    /**
     * Passed as the context of every ZalneliaAdsError built here, including ones converted by the
     * factory.
     */
    static final String ERROR_CONTEXT = "com.zalnelia.sdk.ads.mediation.admob.AdMobMediationRewardedVideoAd";
    /**
     * Null until onAdLoaded, and null again after dismissal or destroy; show does nothing while it
     * is null.
     */
    private RewardedAd rewardedAd;
    private MediationRewardedVideoListener mediationRewardedVideoListener;
    private AdMobMediationFactory adMobMediationFactory;

    public AdMobMediationRewardedVideoAd(@NonNull MediationRewardedVideoListener mediationRewardedVideoListener, @NonNull AdMobMediationFactory adMobMediationFactory) {
        this.mediationRewardedVideoListener = mediationRewardedVideoListener;
        this.adMobMediationFactory = adMobMediationFactory;
    }

    /**
     * Does nothing; the rewarded ad is stored when it has loaded.
     */
    public void setRewardedAd(RewardedAd newRewardedAd) {
    }

    /**
     * Requests a rewarded video ad from AdMob
     */
    public void requestRewardedVideoAd(@NonNull Context context, @NonNull MediationRewardedVideoAdRequest mediationRewardedVideoAdRequest) {
        // Check for contextual errors and cancel requests
        if (!(context instanceof Activity)) {
            // A non-Activity context fails the load through onAdFailedToLoad before any network
            // call is made.
            sendLoadError(new ZalneliaAdsError(ErrorCodes.NonActivityContext,
                    ErrorCodes.NonActivityContext.getMessage(), ERROR_CONTEXT));
            return;
        }

        // Check for valid placement id and cancel requests
        if (mediationRewardedVideoAdRequest.getAdUnitId() == null) {
            // Only null is rejected, so the message always ends with "null"; an empty id still
            // goes on to load.
            sendLoadError(new ZalneliaAdsError(ErrorCodes.NullPlacementId,
                    "Failed to request rewarded video with invalid adUnitId: " + mediationRewardedVideoAdRequest.getAdUnitId(), ERROR_CONTEXT));
            return;
        }

        AdRequest adRequest = this.adMobMediationFactory.createAdMobAdRequest();

        if (mediationRewardedVideoAdRequest.isTestAd()) {
            // In test mode the fixed unit id literal replaces the request's id, but a non-null id
            // is still required by the check above.
            RewardedAd.load(context, "ca-app-pub-3940256099942544/5224354917", adRequest, this);
            return;
        }

        RewardedAd.load(context, mediationRewardedVideoAdRequest.getAdUnitId(), adRequest,
                this);
    }


    /**
     * Sends error to listener
     * @param zalneliaAdsError error to be sent
     */
    private void sendLoadError(ZalneliaAdsError zalneliaAdsError) {
        // Guards against load results that arrive after destroy has cleared the listener.
        if (mediationRewardedVideoListener != null) {
            mediationRewardedVideoListener.onAdFailedToLoad(zalneliaAdsError, this);
        }
    }

    /**
     * {@link MediationRewardedVideoAd#show(Context)}
     */
    @Override
    public void show(@NonNull Context context) {
        // Check for contextual errors and cancel requests
        if (!(context instanceof Activity)) {
            // A bad context when showing is reported as a display failure, not a load failure.
            if (mediationRewardedVideoListener != null) {
                mediationRewardedVideoListener.onAdFailedToDisplay(new ZalneliaAdsError(ErrorCodes.NonActivityContext,
                        ErrorCodes.NonActivityContext.getMessage(), ERROR_CONTEXT));
            }
            return;
        }
        // With no loaded ad, or after dismissal, show returns without any callback.
        if (this.rewardedAd != null) {
            rewardedAd.show((Activity) context, rewardItem -> {
                if (this.mediationRewardedVideoListener != null) {
                    // Only the amount is carried into the SDK's RewardItem.
                    this.mediationRewardedVideoListener.onUserRewardEarned(new com.zalnelia.sdk.ads.core.rewarded.RewardItem(rewardItem.getAmount()));
                }
            });
        }
    }


    /**
     * {@link MediationRewardedVideoAd#destroy()}
     */
    @Override
    public void destroy() {
        // destroy the references
        this.mediationRewardedVideoListener = null;
        // After this, show does nothing and pending AdMob callbacks reach no listener.
        this.rewardedAd = null;
    }

    /**
     * Ad failed to load
     * @param loadAdError error
     */
    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
        // Every AdMob load error maps to the NotLoaded code; only the message is kept.
        sendLoadError(new ZalneliaAdsError(ErrorCodes.NotLoaded, loadAdError.getMessage(), ERROR_CONTEXT));
    }

    /**
     * Ad loaded
     * @param rewardedAd Admob rewarded ad
     */
    @Override
    public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
        // Stored before the listener is told, so the listener may call show from inside
        // onAdLoaded.
        this.rewardedAd = rewardedAd;
        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                if(mediationRewardedVideoListener != null) {
                    // The factory turns the AdMob error code and message into the SDK error.
                    mediationRewardedVideoListener.onAdFailedToDisplay(adMobMediationFactory.convertFullScreenContentCallbackToZalneliaAdsError(adError.getCode(), adError.getMessage(), ERROR_CONTEXT));
                }
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                if (mediationRewardedVideoListener != null) {
                    mediationRewardedVideoListener.onAdClosed();
                }
                // Clearing the ad on dismissal means each loaded ad is shown at most once; a new
                // request is needed before showing again.
                AdMobMediationRewardedVideoAd.this.rewardedAd = null;
            }

            @Override
            public void onAdImpression() {
                if (mediationRewardedVideoListener != null) {
                    // An AdMob impression is reported as the ad being displayed.
                    mediationRewardedVideoListener.onAdDisplayed();
                }
            }

            @Override
            public void onAdClicked() {
                if (mediationRewardedVideoListener != null) {
                    // A click is reported as leaving the application.
                    mediationRewardedVideoListener.onAdLeftApplication();
                }
            }
        });

        if(mediationRewardedVideoListener != null) {
            // Reported last, once the full-screen callback is attached.
            this.mediationRewardedVideoListener.onAdLoaded(this);
        }
    }

    public RewardedAd getRewardedAd() {
        return rewardedAd;
    }

    public MediationRewardedVideoListener getMediationRewardedVideoListener() {
        return mediationRewardedVideoListener;
    }
}
