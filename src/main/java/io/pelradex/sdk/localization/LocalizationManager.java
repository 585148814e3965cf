package io.pelradex.sdk.localization;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the backend for the texts of a locale and keeps the last table it sent under the
 * "pelradexLocalization" storage key: {"locale": String, "isDefaultLocale": bool, "strings": {key: text}}.
 */
public class LocalizationManager {

    private static volatile LocalizationManager mInstance;
    private final static Object lock = new Object();

    private Context context;
    private JSONObject strings;

    private LocalizationManager(Context context) {
        this.context = context;

        // The whole stored answer is kept; only its "strings" table is used.
        String storedLocalization = PelradexSDK.getInstance(context).getStorageUtil().getString("pelradexLocalization", null);
        try {
            // A stored value that is not JSON or has no "strings" object gives an empty table, so
            // lookups fall back to their defaults.
            strings = storedLocalization != null ? new JSONObject(storedLocalization).getJSONObject("strings") : new JSONObject();
        } catch (JSONException e) {
            strings = new JSONObject();
        }
    }

    /**
     * The first context given is kept; later calls return the same instance and ignore theirs.
     */
    public static LocalizationManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (lock) {
                if (mInstance == null)
                    mInstance = new LocalizationManager(context);
            }
        }
        return mInstance;
    }

    /**
     * Sends a "requestLocalization" event; the answer arrives later through
     * processLocalizationResponse.
     */
    public void requestLocalization(String locale, boolean fallbackToDefaultLocale) {
        Event event = new Event(context);
        event.setName("requestLocalization");
        event.addCustomData("locale", locale);
        event.addCustomData("fallbackToDefaultLocale", fallbackToDefaultLocale);
        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    /**
     * Takes the answer's data. With a "strings" table it is stored and announced with
     * LocalizationAvailable; without one (no table for the locale and no fallback asked)
     * LocalizationNotAvailable; a table that cannot be read gives LocalizationError.
     */
    public void processLocalizationResponse(JSONObject data) {
        // A "strings" key of any type gets past this check; a non-object table fails later with an
        // error.
        if (data == null || !data.has("strings")) {
            PelradexSDK.getInstance(context).getLocalizationCallbacks().localizationNotAvailable();
            return;
        }

        try {
            // A missing locale throws before the table is replaced, so the kept table and storage
            // stay as they were.
            String locale = data.getString("locale");
            boolean isDefaultLocale = data.optBoolean("isDefaultLocale", false);
            // Replaced only after locale has been read; a non-object table throws and leaves the
            // old one in place.
            strings = data.getJSONObject("strings");

            // Stored before the callback, so a listener that reads texts sees the new table.
            PelradexSDK.getInstance(context).getStorageUtil().putString("pelradexLocalization", data.toString());
            PelradexSDK.getInstance(context).getLocalizationCallbacks().localizationAvailable(locale, isDefaultLocale);
        } catch (JSONException e) {
            LoggingUtil.e("Could not read the localization sent by the server: " + e.getMessage());
            PelradexSDK.getInstance(context).getLocalizationCallbacks().localizationError(ErrorCodes.LocalizationServerError);
        }
    }

    /**
     * The text of the key in the stored table, or defaultValue when there is none.
     */
    public String getLocalization(String key, String defaultValue) {
        // A key whose value is not a string comes back as that value's text.
        return strings.optString(key, defaultValue);
    }

    /**
     * As getLocalization(key, defaultValue), with {0}, {1}, ... replaced by args[0], args[1], ...
     */
    public String getLocalization(String key, String defaultValue, String[] args) {
        String text = getLocalization(key, defaultValue);
        if (text != null && args != null) {
            for (int i = 0; i < args.length; i++) {
                // Replacements run in index order: for "{0} of {1}" with ["3", "5"] the text
                // becomes "3 of 5", and a {1} brought in by args[0] is replaced too.
                text = text.replace("{" + i + "}", args[i]);
            }
        }
        return text;
    }

    /**
     * As getLocalization(key, defaultValue), with each {name} replaced by args.get(name).
     */
    public String getLocalization(String key, String defaultValue, HashMap<String, String> args) {
        String text = getLocalization(key, defaultValue);
        if (text != null && args != null) {
            for (Map.Entry<String, String> arg : args.entrySet()) {
                // HashMap order is not fixed, so a value that holds another {name} may or may not
                // be replaced.
                text = text.replace("{" + arg.getKey() + "}", arg.getValue());
            }
        }
        return text;
    }
}
