package io.pelradex.sdk.utils.features;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.pelradex.sdk.utils.storage.StorageUtil;

import java.util.HashMap;

/**
 * Keeps the version id of each feature the backend names in the "ids" of its responses, in
 * storage under "featuresVersionIds". A feature is enabled once the backend has named it.
 */
public class FeaturesUtil {

    /**
     * Storage key under which the whole map is kept as one JSON object text.
     */
    private static final String FEATURES_KEY = "featuresVersionIds";

    private static StorageUtil storageUtil;
    private static Gson gson;
    /**
     * Empty until initFeaturesInformation runs, so before that every feature reads as version 0
     * and not enabled.
     */
    private static HashMap<String, Long> featuresVersionIds = new HashMap<>();

    /**
     * Loads the stored version ids; must run before setFeatureVersionId.
     */
    public static synchronized void initFeaturesInformation(StorageUtil storage, Gson gsonToUse) {
        storageUtil = storage;
        gson = gsonToUse;

        String stored = storage.getString(FEATURES_KEY, null);
        // A null from storage means nothing was saved yet, and the map starts empty.
        featuresVersionIds = stored != null
                ? gson.<HashMap<String, Long>>fromJson(stored, new TypeToken<HashMap<String, Long>>() {}.getType())
                : new HashMap<String, Long>();
    }

    /**
     * @return the feature's version id, or 0 if the backend has not named the feature
     */
    public static synchronized long getFeaturesVersionId(String feature) {
        Long versionId = featuresVersionIds.get(feature);
        // A feature stored with version 0 reads the same as an unnamed one; isFeatureEnabled tells
        // them apart.
        return versionId != null ? versionId : 0;
    }

    public static synchronized void setFeatureVersionId(String feature, long versionId) {
        featuresVersionIds.put(feature, versionId);
        // The whole map is written again on every put. storageUtil and gson are null until
        // initFeaturesInformation has run.
        storageUtil.putString(FEATURES_KEY, gson.toJson(featuresVersionIds));
    }

    public static synchronized boolean isFeatureEnabled(String feature) {
        return featuresVersionIds.containsKey(feature);
    }
}
