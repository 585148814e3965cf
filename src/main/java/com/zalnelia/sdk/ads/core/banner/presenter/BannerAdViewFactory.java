/*
 * Creates the view that renders a banner creative, chosen by type string and MRAID flag;
 * BannerAdPresenterFactory casts the result to the view class each presenter expects.
 */
package com.zalnelia.sdk.ads.core.banner.presenter;

import android.content.Context;

import com.zalnelia.sdk.ads.core.base.web.AdWebView;
import com.zalnelia.sdk.ads.core.ui.AdView.AdView;
import com.zalnelia.sdk.ads.core.ui.AdView.HTMLAdView;
import com.zalnelia.sdk.ads.core.ui.AdView.ImageAdView;
import com.zalnelia.sdk.ads.mraid.MraidViewImpl;

public class BannerAdViewFactory {

    public AdView createBannerAdView(Context context, String adType, boolean mraidAd) {
        AdView adView = null;
        // Types other than "image" and "html" match no case, so null is returned; a null adType
        // throws NullPointerException in the switch.
        switch (adType) {
            case "image":
                adView = new ImageAdView(context);
                break;
            case "html":
                if (mraidAd) {
                    adView = new MraidViewImpl(context);
                } else {
                    AdWebView adWebView = new AdWebView(context);
                    adView = new HTMLAdView(context, adWebView);
                }
                break;
        }

        return adView;
    }
}
