package io.pelradex.sdk.models.userdata.mission;

import com.google.gson.JsonObject;

/**
 * The progress of one mission, a free-form object kept as the server sent it.
 */
public class MissionProgress {
    private JsonObject progress;

    /**
     * Stored as given, so later changes to the same object show here.
     */
    public void setProgress(JsonObject progress) {
        this.progress = progress;
    }
}
