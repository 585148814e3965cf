package io.pelradex.sdk.utils.permissions;

import android.content.Context;
import android.content.pm.PackageManager;

import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * Receives the results of runtime permission requests. The SDK asks for no permission itself, so
 * each result is only logged.
 */
public class PermissionBuilder {

    private static volatile PermissionBuilder mInstance;

    public static synchronized PermissionBuilder getInstance() {
        if (mInstance == null) {
            mInstance = new PermissionBuilder();
        }
        return mInstance;
    }

    public void onRequestPermissionResult(Context context, int requestCode, String[] permissions, int[] grantResults) {
        // Stops at the shorter array, so mismatched lengths never throw; an empty result logs
        // nothing.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            LoggingUtil.d("Permission " + permissions[i] + " (request " + requestCode + ") "
                    + (grantResults[i] == PackageManager.PERMISSION_GRANTED ? "granted" : "denied"));
        }
    }
}
