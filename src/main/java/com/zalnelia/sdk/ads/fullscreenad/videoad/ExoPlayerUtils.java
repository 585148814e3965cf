/*
 * Wraps the building of the ExoPlayer, IMA loader, media source and player view, plus the read of
 * the device API level, in instance methods. FullScreenVideoAdPresenter takes an instance in its
 * constructor and gets each of these objects from it. The media source this class builds plays the
 * ad over a bundled placeholder content clip.
 */
package com.zalnelia.sdk.ads.fullscreenad.videoad;

import android.app.Activity;
import android.net.Uri;

import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.util.Util;

/**
 * This class provides Mockable methods for ExoPlayer functionalities which are static or final..
 */

public class ExoPlayerUtils {

    public ExoPlayer createExoPlayer(Activity activity){
        return new ExoPlayer.Builder(activity).build();
    }

    public ImaAdsLoader createImaAdsLoader(Activity activity, AdEvent.AdEventListener adEventListener){
        ImaAdsLoader.Builder builder = new ImaAdsLoader.Builder(activity);
        // The listener receives IMA ad events such as STARTED, the quartiles and CLICKED; the
        // presenter passes itself here.
        builder.setAdEventListener(adEventListener);

        return builder.build();
    }

    public AdsMediaSource createMediaSource(Activity activity, String contentMedia, ImaAdsLoader imaAdsLoader, StyledPlayerView exoPlayerView){
        DataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(activity);
        ProgressiveMediaSource.Factory contentFactory = new ProgressiveMediaSource.Factory(dataSourceFactory);
        // The content stream is a local asset that serves only as the base the ad plays on; the
        // same progressive factory is also passed below as the factory for the ad media.
        ProgressiveMediaSource contentMediaSource = contentFactory.createMediaSource(
                new MediaItem.Builder().setUri(Uri.parse("asset:///placeholder.mp4")).build()
        );

        // The ad tag is not fetched over the network: the contentMedia string is wrapped in a data
        // URI, so the loader reads the ad response from the string itself, which the presenter
        // fills with adData.getAdm().
        DataSpec originalAdSpec = new DataSpec.Builder().setUri(Util.getDataUriForString("video/mp4",contentMedia)).build();
        return new AdsMediaSource(contentMediaSource, originalAdSpec, "ZalneliaAdsId", contentFactory, imaAdsLoader, exoPlayerView);
    }

    public StyledPlayerView createStylePlayerView(Activity activity){
        return new StyledPlayerView(activity);
    }

    public int getAndroidSDKVersion() {
        // Util.SDK_INT is the device's API level; the presenter compares it with 23 to choose
        // which lifecycle hooks build and release the player.
        return Util.SDK_INT;
    }
}
