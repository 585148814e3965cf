/*
 * Thin wrapper over one private SharedPreferences file, shared as a singleton tied to the
 * application context. Writes use apply, which updates the in-memory values at once and writes to
 * disk in the background, so a read right after a put sees the new value.
 */
package io.pelradex.sdk.utils.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the SDK's values in the SharedPreferences file "PelradexSDK".
 */
public class StorageUtil {

    private static volatile StorageUtil mInstance;

    private final Context context;
    private final SharedPreferences sharedPreferences;

    private StorageUtil(Context context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences("PelradexSDK", Context.MODE_PRIVATE);
    }

    /**
     * The instance is made anew when called with another application context.
     */
    public static synchronized StorageUtil getInstance(Context context) {
        // The application context keeps the singleton from holding an Activity. The identity check
        // rebuilds it when a different Application appears, such as a fresh one in each test.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (mInstance == null || mInstance.context != appContext) {
            mInstance = new StorageUtil(appContext);
        }
        return mInstance;
    }

    /**
     * With a null default, a missing key returns null, which UserIDGenerator and FeaturesUtil use
     * to detect that nothing is stored.
     */
    public String getString(String key, String defaultValue) {
        return sharedPreferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }

    /**
     * Reading a key stored under another type throws ClassCastException.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return sharedPreferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        sharedPreferences.edit().putInt(key, value).apply();
    }

    public void remove(String key) {
        sharedPreferences.edit().remove(key).apply();
    }
}
