package com.zalnelia.sdk.ads.utils.app;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

/**
 * Reads the app's current orientation and whether its activity is locked to one.
 */
public class AppInfo {

    public AppOrientation getCurrentAppOrientation(Context context) {
        // Any value other than portrait or landscape, such as undefined, maps to NONE.
        switch (context.getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                return AppOrientation.PORTRAIT;
            case Configuration.ORIENTATION_LANDSCAPE:
                return AppOrientation.LANDSCAPE;
            default:
                return AppOrientation.NONE;
        }
    }

    /**
     * Locked means the activity asks for a portrait or landscape orientation; a context that is no
     * Activity is never locked.
     */
    public boolean isCurrentAppOrientationLocked(Context context) {
        if (!(context instanceof Activity)) {
            return false;
        }
        // Only fixed orientations count as locked. SCREEN_ORIENTATION_LOCKED keeps the current
        // rotation, so it counts too. Unspecified, sensor, user, behind and the other free modes
        // return false.
        switch (((Activity) context).getRequestedOrientation()) {
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_LOCKED:
                return true;
            default:
                return false;
        }
    }
}
