/*
 * Plays a full-screen video ad and maps the activity lifecycle onto building and releasing the
 * player. On API 23 and lower the player is built on RESUME and released on PAUSE; above 23 it is
 * built on START and released on STOP, and RESUME also builds it when no player exists.
 * initializePlayer creates the ExoPlayer, attaches a reused IMA loader and a data-URI ad source,
 * and starts playback. IMA events arrive in onAdEvent and load errors in the media source
 * listener, and both leave through sendAdEvent or sendVideoAdEvent. DESTROY releases the loader
 * and clears the listener.
 */
package com.zalnelia.sdk.ads.fullscreenad.videoad;

import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.zalnelia.sdk.ads.channel.ZalneliaAdCloseEvent;
import com.zalnelia.sdk.ads.channel.ZalneliaAdDisplayedEvent;
import com.zalnelia.sdk.ads.channel.ZalneliaAdErrorEvent;
import com.zalnelia.sdk.ads.channel.ZalneliaAdEvent;
import com.zalnelia.sdk.ads.channel.ZalneliaNoAdCloseButton;
import com.zalnelia.sdk.ads.channel.ZalneliaShowAdCloseButton;
import com.zalnelia.sdk.ads.channel.ZalneliaVideoAdEvent;
import com.zalnelia.sdk.ads.core.base.AdData;
import com.zalnelia.sdk.ads.fullscreenad.FullScreenAdListener;
import com.zalnelia.sdk.ads.fullscreenad.FullScreenAdPresenter;
import com.zalnelia.sdk.ads.utils.error.ZalneliaAdsError;
import com.zalnelia.sdk.ads.utils.error.ErrorCodes;
import com.zalnelia.sdk.ads.utils.logging.LoggingUtilAds;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import java.io.IOException;

/**
 * Plays a video ad through ExoPlayer with the IMA extension and turns IMA events and media load
 * errors into Zalnelia ad events.
 */
public class FullScreenVideoAdPresenter implements FullScreenAdPresenter, AdEvent.AdEventListener {
    public ExoPlayer player;
    public Activity activity;
    public AdData adData;
    public FullScreenAdListener fullScreenAdListener;
    public StyledPlayerView playerView;
    public ExoPlayerUtils exoPlayerUtils;
    public AdsMediaSource adsMediaSource;
    public ImaAdsLoader imaAdsLoader;
    public MediaSourceEventListener mediaSourceEventListener;
    /**
     * Each time the player is released this is set to its last content position, clamped so it is
     * never below 0; -1 means no player has been released yet.
     */
    public long startPosition = -1;

    @VisibleForTesting
    public Handler handler;

    public LoggingUtilAds loggingUtilAds;

    /**
     *
     * @param activity Can be null
     * @param adData Can't be null
     * @param fullScreenAdListener Can't be null
     */
    public FullScreenVideoAdPresenter(Activity activity, AdData adData, FullScreenAdListener fullScreenAdListener, ExoPlayerUtils exoPlayerUtils, Handler handler, LoggingUtilAds loggingUtilAds) {
        this.exoPlayerUtils = exoPlayerUtils;
        this.activity = activity;
        this.adData = adData;
        this.fullScreenAdListener = fullScreenAdListener;
        this.handler = handler;
        // The player view is built once, here, and survives player rebuilds; only onDestroy clears
        // it.
        this.playerView = exoPlayerUtils.createStylePlayerView(activity);
        this.loggingUtilAds = loggingUtilAds;
    }

    /**
     * Built lazily and then kept, so the instance added in initializePlayer is the same one that
     * releasePlayer removes.
     */
    private MediaSourceEventListener getMediaSourceEventListener(){
        if(mediaSourceEventListener == null){
            mediaSourceEventListener = new MediaSourceEventListener() {
                @Override
                public void onLoadStarted(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) { }

                @Override
                public void onLoadCompleted(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) { }

                @Override
                public void onLoadCanceled(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) { }

                @Override
                public void onLoadError(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException e, boolean wasCanceled) {
                    // Each load error is reported as a PlayerError carrying the IOException
                    // message; the other callbacks do nothing.
                    sendAdEvent(new ZalneliaAdErrorEvent(new ZalneliaAdsError(ErrorCodes.PlayerError, e.getMessage())));
                }

                @Override
                public void onUpstreamDiscarded(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) { }

                @Override
                public void onDownstreamFormatChanged(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) { }
            };
        }

        return mediaSourceEventListener;
    }

    private void initializePlayer() {
        try {
            // A null listener means onDestroy has run; returning here also avoids touching
            // playerView, which onDestroy sets to null.
            if (fullScreenAdListener == null) {
                return;
            }

            if (activity == null) {
                sendAdEvent(new ZalneliaAdErrorEvent(new ZalneliaAdsError(ErrorCodes.NonActivityContext)));
                return;
            }

            if (adData == null) {
                sendAdEvent(new ZalneliaAdErrorEvent(new ZalneliaAdsError(ErrorCodes.NoAdData)));
                return;
            }

            // A new player is created on every call, because releasePlayer releases the previous
            // one and drops it.
            player = exoPlayerUtils.createExoPlayer(activity);
            playerView.setPlayer(player);
            playerView.setUseController(false);

            // The IMA loader outlives player rebuilds: releasePlayer only detaches it and only
            // onDestroy releases it, so it is created here once and reattached to each new player.
            if(imaAdsLoader == null){
                imaAdsLoader = exoPlayerUtils.createImaAdsLoader(activity, this);
            }

            imaAdsLoader.setPlayer(player);

            adsMediaSource = exoPlayerUtils.createMediaSource(activity, adData.getAdm(), imaAdsLoader, playerView);
            // Load events go through handler to the lazily built listener, which turns load errors
            // into PlayerError events.
            adsMediaSource.addEventListener(handler, getMediaSourceEventListener());

            player.setMediaSource(adsMediaSource);
            // Playback starts on its own once preparation completes, with no further call needed.
            player.setPlayWhenReady(true);
            player.prepare();
        }
        catch (Exception e){
            // Any failure while building or preparing becomes a PlayerError event carrying the
            // exception message, so the host receives an error event rather than the exception.
            e.printStackTrace();
            sendAdEvent(new ZalneliaAdErrorEvent(new ZalneliaAdsError(ErrorCodes.PlayerError, e.getMessage())));
        }
    }

    private void releaseImaAdsLoader() {
        if (imaAdsLoader != null) {
            imaAdsLoader.release();
            imaAdsLoader = null;
        }
    }

    private void releasePlayer() {
        if(adsMediaSource != null){
            adsMediaSource.removeEventListener(mediaSourceEventListener);
        }

        if (player != null) {
            startPosition = Math.max(0, player.getContentPosition());
            player.release();
            player = null;
        }

        if(playerView != null) {
            playerView.setPlayer(null);
        }

        // When an IMA loader exists only the player is detached from it; without a loader, the ad
        // overlay children are removed from the player view instead.
        if(imaAdsLoader != null) {
            imaAdsLoader.setPlayer(null);
        }
        else {
            removePlayerViewChildren();
        }
    }

    private void removePlayerViewChildren(){
        if(playerView != null) {
            // getAdViewGroup is the overlay on the player view that holds ad UI.
            ViewGroup viewGroup = playerView.getAdViewGroup();
            if (viewGroup != null) {
                viewGroup.removeAllViews();
            }
        }
    }

    @Override
    public View getAdView() {
        return playerView;
    }

    @Override
    public void onActivityLifecycleEvent(ActivityLifecycleEvent activityLifecycleEvent){
        switch (activityLifecycleEvent){
            case START:
                onStart();
                break;
            case RESUME:
                onResume();
                break;
            case PAUSE:
                onPause();
                break;
            case STOP:
                onStop();
                break;
            case DESTROY:
                onDestroy();
                break;
        }
    }

    @Override
    public void onAdEvent(AdEvent adEvent) {
        ZalneliaAdEvent zalneliaAdEvent;

        // STARTED and ALL_ADS_COMPLETED break to the single sendAdEvent at the end; quartile and
        // click events return after sending their own video event, and any other IMA type is
        // ignored.
        switch (adEvent.getType()){
            case STARTED:
                sendAdEvent(new ZalneliaAdDisplayedEvent());
                // The close button appears at the top start corner only when the ad data asks for
                // one; otherwise a no-close-button event is sent, and ad data that has been
                // cleared counts as no button.
                zalneliaAdEvent = adData != null && adData.isWithVideoCloseButton() ? new ZalneliaShowAdCloseButton(Gravity.TOP | Gravity.START) : new ZalneliaNoAdCloseButton();
                break;
            case FIRST_QUARTILE:
                sendVideoAdEvent(ZalneliaVideoAdEvent.VideoAdEventType.FIRST_QUARTILE);
                return;
            case MIDPOINT:
                sendVideoAdEvent(ZalneliaVideoAdEvent.VideoAdEventType.MIDPOINT);
                return;
            case THIRD_QUARTILE:
                sendVideoAdEvent(ZalneliaVideoAdEvent.VideoAdEventType.THIRD_QUARTILE);
                return;
            case ALL_ADS_COMPLETED:
                sendVideoAdEvent(ZalneliaVideoAdEvent.VideoAdEventType.ALL_ADS_COMPLETED);
                // Completion produces two events: first a completion video event, then a close
                // event.
                zalneliaAdEvent = new ZalneliaAdCloseEvent();
                break;
            case CLICKED:
                sendVideoAdEvent(ZalneliaVideoAdEvent.VideoAdEventType.CLICKED);
                return;
            default:
                return;
        }

        sendAdEvent(zalneliaAdEvent);
    }

    /**
     * Releases the IMA loader, clears the references and empties the ad overlay; the player itself
     * is released only by onPause or onStop.
     */
    public void onDestroy() {
        loggingUtilAds.debug("FullScreenVideoAdPresenter onDestroy");
        releaseImaAdsLoader();
        adData = null;
        activity = null;
        fullScreenAdListener = null;
        removePlayerViewChildren();
        playerView = null;
    }

    public void onPause() {
        // Only API 23 and lower tear down here; above 23 the player is left as it is until onStop.
        if (exoPlayerUtils.getAndroidSDKVersion() <= 23) {
            loggingUtilAds.debug("FullScreenVideoAdPresenter onPause");

            if (playerView != null) {
                playerView.onPause();
            }
            releasePlayer();
        }
    }

    public void onResume() {
        // Example: on API 24, START has already built the player, so RESUME skips; if START left
        // player null, RESUME tries again. On API 23 and lower RESUME always rebuilds, since PAUSE
        // released the player.
        if (exoPlayerUtils.getAndroidSDKVersion() <= 23 || player == null) {
            loggingUtilAds.debug("FullScreenVideoAdPresenter onResume");

            initializePlayer();
            if (playerView != null) {
                playerView.onResume();
            }
        }
    }

    public void onStart() {
        // Above API 23 the player is built here; on 23 and lower onResume does it.
        if (exoPlayerUtils.getAndroidSDKVersion() > 23) {
            loggingUtilAds.debug("FullScreenVideoAdPresenter onStart");
            initializePlayer();
            if (playerView != null) {
                playerView.onResume();
            }
        }
    }

    public void onStop() {
        // Counterpart of onStart: above API 23 the view is paused and the player released here,
        // while onPause handles API 23 and lower.
        if (exoPlayerUtils.getAndroidSDKVersion() > 23) {
            if (playerView != null) {
                playerView.onPause();
            }
            releasePlayer();
        }
    }

    @VisibleForTesting
    public void setPlayer(ExoPlayer player) {
        this.player = player;
    }

    private void sendVideoAdEvent(ZalneliaVideoAdEvent.VideoAdEventType videoAdEventType){
        // Both senders drop the event when the listener is null, which is always the case after
        // onDestroy.
        if(fullScreenAdListener != null) {
            fullScreenAdListener.onZalneliaAdEvent(new ZalneliaVideoAdEvent(videoAdEventType));
        }
    }

    private void sendAdEvent(ZalneliaAdEvent zalneliaAdEvent){
        if(fullScreenAdListener != null) {
            fullScreenAdListener.onZalneliaAdEvent(zalneliaAdEvent);
        }
    }
}
