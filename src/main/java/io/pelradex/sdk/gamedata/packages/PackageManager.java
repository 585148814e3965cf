package io.pelradex.sdk.gamedata.packages;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;

import org.json.JSONArray;

/**
 * Keeps the IAP packages of the game data as JSON under the "pelradexPackages" storage key.
 */
public class PackageManager {

    private static volatile PackageManager mInstance;
    private final static Object lock = new Object();

    private Context context;

    private PackageManager(Context context) {
        this.context = context;
    }

    /**
     * The first context given is kept; later calls return the same instance and ignore theirs.
     */
    public static PackageManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (lock) {
                if (mInstance == null)
                    mInstance = new PackageManager(context);
            }
        }
        return mInstance;
    }

    /**
     * A null list (no packages sent) leaves the stored ones in place.
     */
    public void processPackageJSON(JSONArray packages) {
        if (packages != null) {
            // An empty list is stored as "[]" and replaces the earlier packages.
            PelradexSDK.getInstance(context).getStorageUtil().putString("pelradexPackages", packages.toString());
        }
    }
}
