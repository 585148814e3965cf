/*
 * Creates the AdMob objects that the banner and interstitial ads use: plain AdViews, ad requests
 * whose network extras follow the user-consent setting, and SDK errors converted from AdMob
 * full-screen show error codes.
 */
package com.zalnelia.sdk.ads.mediation.admob;

import android.content.Context;
import android.os.Bundle;

import com.zalnelia.sdk.ads.utils.error.ZalneliaAdsError;
import com.zalnelia.sdk.ads.utils.error.ErrorCodes;
import com.zalnelia.sdk.ads.utils.settings.Settings;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AdMobMediationFactory {
    private Settings settings;

    public AdMobMediationFactory(Settings settings){
        this.settings = settings;
    }

    public AdView createAdView(Context context){
        return new AdView(context);
    }

    public ZalneliaAdsError convertFullScreenContentCallbackToZalneliaAdsError(int errorCode, String message, String errorContext) {
        return new ZalneliaAdsError(mapToErrorCode(errorCode), message, errorContext);
    }

    // Maps AdMob full screen show error codes
    private ErrorCodes mapToErrorCode(int code){
        // Codes 1 to 4 map to four specific error codes; anything else, such as 0 or 7, falls
        // through to UnKnown.
        switch (code){
            case 1: {
                return ErrorCodes.AdAlreadyBeenShown;
            }
            case 2: {
                return ErrorCodes.AdNotReady;
            }
            case 3: {
                return ErrorCodes.AppNotForeground;
            }
            case 4: {
                return ErrorCodes.MediationShowError;
            }
            default: {
                return ErrorCodes.UnKnown;
            }
        }

    }

    public AdRequest createAdMobAdRequest(){
        Bundle extras = new Bundle();
        AdRequest.Builder builder = new AdRequest.Builder();
        // Consent is read from the stored Settings on each call rather than at construction.
        // Without consent the extras carry npa=1 and rdp=1; with consent only npa=0.
        if (settings.isWithUserConsent()) {
            extras.putString("npa", "0");
        } else {
            extras.putString("npa", "1");
            extras.putString("rdp", "1");
        }
        builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        return builder.build();
    }
}
