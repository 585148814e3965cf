package io.pelradex.sdk.config.internal;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the game config: the bundled defaultGameConfig.json until the backend sends a config, then
 * the latest answer, which is kept under the "pelradexGameConfig" storage key.
 */
public class PelradexConfigManager {

    private static volatile PelradexConfigManager mInstance;
    private final static Object lock = new Object();

    private Context context;
    private JSONObject config = new JSONObject();

    /**
     * The Google services part of the config, read from its "googleServices" object.
     */
    public GoogleServices googleServices = new GoogleServices();

    public static class GoogleServices {
        /**
         * The app's Google Play licence key ("googleIAPKey"); null when the config has none.
         */
        public String IAPKey;
    }

    private PelradexConfigManager(Context context) {
        this.context = context;

        // A config stored from an earlier backend answer wins over the bundled asset, so the last
        // received config outlives a restart.
        String storedConfig = PelradexSDK.getInstance(context).getStorageUtil().getString("pelradexGameConfig", null);
        try {
            setConfig(new JSONObject(storedConfig != null ? storedConfig : loadConfigFromAssets()));
        } catch (JSONException | IOException e) {
            // The config then stays an empty object and IAPKey stays null; no listener is told.
            LoggingUtil.e("The 'defaultGameConfig.json' file is missing from your assets folder or is not valid JSON: " + e.getMessage());
        }
    }

    /**
     * Double-checked locking: the volatile field makes the finished instance visible to other
     * threads. Only the first caller's context is kept.
     */
    public static PelradexConfigManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (lock) {
                if (mInstance == null)
                    mInstance = new PelradexConfigManager(context);
            }
        }
        return mInstance;
    }

    private String loadConfigFromAssets() throws IOException {
        InputStream inputStream = context.getAssets().open("defaultGameConfig.json");
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int read;
        while ((read = inputStream.read(chunk)) != -1) {
            buffer.write(chunk, 0, read);
        }
        inputStream.close();
        // Decoded only after every byte is read, so a multi-byte character split across two
        // 4096-byte chunks is not broken.
        return buffer.toString("UTF-8");
    }

    /**
     * IAPKey is reset on every config, so a config without "googleServices" also clears the
     * previous key.
     */
    private void setConfig(JSONObject newConfig) {
        config = newConfig;
        JSONObject googleServicesObject = newConfig.optJSONObject("googleServices");
        googleServices.IAPKey = googleServicesObject != null ? googleServicesObject.optString("googleIAPKey", null) : null;
    }

    /**
     * The whole config, one entry per top-level key; nested objects and arrays stay JSON values.
     */
    public HashMap<String, Object> getConfigAll() {
        HashMap<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = config.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // opt gives the raw value, so a JSON null arrives as JSONObject.NULL, not as null.
            map.put(key, config.opt(key));
        }
        return map;
    }

    /**
     * Takes the config the backend sent (the answer's data object): it replaces the current one, is
     * stored and announced with ConfigDataUpdated. A missing or empty config is announced with
     * ConfigError and leaves the current config in place.
     */
    public void processConfigResponse(JSONObject newConfig) {
        // "{}" is treated the same as no config.
        if (newConfig == null || newConfig.length() == 0) {
            LoggingUtil.e("The game config sent by the server is empty.");
            PelradexSDK.getInstance(context).getConfigDataCallbacks().configError(ErrorCodes.ConfigServerError);
            return;
        }

        // Memory first, then storage, then the callback, so a listener reading the config sees the
        // new one.
        setConfig(newConfig);
        PelradexSDK.getInstance(context).getStorageUtil().putString("pelradexGameConfig", newConfig.toString());
        PelradexSDK.getInstance(context).getConfigDataCallbacks().configDataUpdated();
    }
}
