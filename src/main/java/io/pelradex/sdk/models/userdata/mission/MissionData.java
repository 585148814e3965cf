package io.pelradex.sdk.models.userdata.mission;

import java.util.ArrayList;
import java.util.List;

/**
 * The player's mission data, one entry per mission in progress.
 */
public class MissionData {
    private ArrayList<MissionProgress> missionProgress = new ArrayList<>();

    /**
     * Live list that starts empty; additions change this object.
     */
    public List<MissionProgress> getMissionProgress() {
        return missionProgress;
    }
}
