/*
 * Names the MRAID events sent to the ad's JavaScript. toString gives camel-case event names, such
 * as "sizeChange" for SIZE_CHANGE; READY and ERROR fall to the default case and give "ready" and
 * "error".
 */
package com.zalnelia.sdk.ads.mraid.models;

public enum MRAIDEvent {

    READY, ERROR, STATE_CHANGE, VIEWABLE_CHANGE, SIZE_CHANGE, EXPOSURE_CHANGE, AUDIO_VOLUME_CHANGE;

    public String toString() {
        switch (this) {
            case SIZE_CHANGE: return "sizeChange";
            case STATE_CHANGE: return "stateChange";
            case VIEWABLE_CHANGE: return "viewableChange";
            case EXPOSURE_CHANGE: return "exposureChange";
            case AUDIO_VOLUME_CHANGE: return "audioVolumeChange";
            default: return super.toString().toLowerCase();
        }
    }
}
