package com.zalnelia.sdk.ads.utils.app;

import java.util.Locale;

public enum AppOrientation {
    NONE, PORTRAIT, LANDSCAPE;

    /**
     * Matching is case-sensitive, so "Portrait" maps to NONE; a null name throws
     * NullPointerException from the switch.
     */
    public static AppOrientation fromStringName(String appOrientationName) {
        switch (appOrientationName) {
            case "portrait":
                return PORTRAIT;
            case "landscape":
                return LANDSCAPE;
            default:
                return NONE;
        }
    }

    @Override
    public String toString() {
        // Lowercases the constant name whatever the device's language, so PORTRAIT prints as
        // "portrait" and round-trips through fromStringName.
        return super.toString().toLowerCase(Locale.ROOT);
    }
}
