package com.zalnelia.sdk.ads.utils.externalappintent;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zalnelia.sdk.ads.utils.logging.LoggingUtilAds;

/**
 * Handler that manages the external application intent for creatives
 */
public class ExternalAppIntentHandler {

    /**
     * Starts a web browser with given URL
     * @param context
     * @param clickThroughUrl
     */
    public void openUrl(Context context, String clickThroughUrl) {
        // Both null checks log and return without starting anything, so callers get no exception
        // for a missing URL or context.
        if (clickThroughUrl == null) {
            LoggingUtilAds.e("ExternalAppIntentHandler : url is null");
            return;
        }

        if (context == null) {
            LoggingUtilAds.e("ExternalAppIntentHandler : context is null");
            return;
        }

        // Any non-null string is parsed and handed to ACTION_VIEW; whichever app handles the
        // scheme is started, and when none does that is only logged.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickThroughUrl));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LoggingUtilAds.e("ExternalAppIntentHandler : no app can open the url");
        }
    }
}
