/*
 * Picks a full-screen presenter from the ad data's type string. It builds the presenter with the
 * view or player helpers that type needs, all tied to the given activity and listener.
 */
package com.zalnelia.sdk.ads.fullscreenad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.zalnelia.sdk.ads.core.base.AdData;
import com.zalnelia.sdk.ads.core.base.web.AdWebView;
import com.zalnelia.sdk.ads.core.ui.AdView.HTMLAdView;
import com.zalnelia.sdk.ads.core.ui.AdView.ImageAdView;
import com.zalnelia.sdk.ads.fullscreenad.videoad.ExoPlayerUtils;
import com.zalnelia.sdk.ads.fullscreenad.videoad.FullScreenVideoAdPresenter;
import com.zalnelia.sdk.ads.internal.SDKDependencyProvider;

public class FullScreenAdPresenterFactory {

    public static FullScreenAdPresenter createFullScreenAdView(AdData adData,
                                                               Activity activity,
                                                               FullScreenAdListener fullScreenAdListener) {

        FullScreenAdPresenter presenter ;

        // A string switch matches exactly and is case-sensitive, so "image" matches but "Image"
        // falls through to default.
        switch (adData.getType()) {
            case "image":
                presenter = new FullScreenImageAdPresenter(adData, new ImageAdView(activity),
                    fullScreenAdListener);
                break;
            case "vast":
                // Only video ads also get a handler on the main looper, a player helper and the
                // SDK's shared logger.
                presenter = new FullScreenVideoAdPresenter(activity, adData, fullScreenAdListener,
                        new ExoPlayerUtils(), new Handler(Looper.getMainLooper()),
                        SDKDependencyProvider.getLoggingUtilAds());
                break;
            case "html":
                // The HTML view gets its own new web view created from the same activity.
                presenter = new FullScreenHtmlAdPresenter(new HTMLAdView(activity, new AdWebView(activity)),
                    adData, fullScreenAdListener);
                break;
            default:
                // Any other type returns null, which the caller must check before using the
                // presenter.
                presenter = null;
        }
        return presenter;
    }

}
