package io.pelradex.sdk.utils.userid;

import android.content.Context;

import io.pelradex.sdk.utils.storage.StorageUtil;

import java.util.UUID;

/**
 * The Pelradex user id and the unique device id: each a random UUID made on first use and kept
 * in storage.
 */
public class UserIDGenerator {

    private static final String USER_ID_KEY = "pelradexUserId";
    private static final String DEVICE_ID_KEY = "uniqueDeviceId";

    /**
     * This app has no Firebase, so there is no instance id.
     */
    public static String getFirebaseInstanceId() {
        // Always null; callers have to accept that.
        return null;
    }

    /**
     * Synchronized on the class so that two first calls cannot make and store two different ids.
     */
    public static synchronized String getPelradexUserId(Context context) {
        return getOrCreate(context, USER_ID_KEY);
    }

    /**
     * Replaces the user id with the given one, or with a new random UUID if it is null.
     */
    public static synchronized void manualUUIDGeneration(Context context, String uuid) {
        // The previous id is lost; getPelradexUserId returns this one from then on.
        StorageUtil.getInstance(context).putString(USER_ID_KEY, uuid != null ? uuid : UUID.randomUUID().toString());
    }

    public static synchronized String getUniqueDeviceId(Context context) {
        return getOrCreate(context, DEVICE_ID_KEY);
    }

    private static String getOrCreate(Context context, String key) {
        StorageUtil storageUtil = StorageUtil.getInstance(context);
        String id = storageUtil.getString(key, null);
        // Made once and read back on every later call, until the app's storage is cleared.
        if (id == null) {
            id = UUID.randomUUID().toString();
            storageUtil.putString(key, id);
        }
        return id;
    }
}
