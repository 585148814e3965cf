/*
 * Checks whether a permission is granted to the running app, using the stored context with this
 * process's pid and uid.
 */
package com.zalnelia.sdk.ads.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

public class ZalneliaPermissionUtil {

    public Context context;

    public ZalneliaPermissionUtil(final Context context) {
        this.context = context;
    }

    public boolean hasPermission(String permission) {
        int res = context.checkPermission(permission, Process.myPid(), Process.myUid());
        // Any result other than PERMISSION_GRANTED, including a denial, gives false.
        return (res == PackageManager.PERMISSION_GRANTED);
    }
}
