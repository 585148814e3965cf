package io.pelradex.sdk.utils.logging;

import android.util.Log;

/**
 * Utility class for logging. Every message is also kept in a log text that getLog returns until
 * clearLog empties it.
 */
public class LoggingUtil {
    /**
     * Public and mutable; a new value applies only to messages logged after the change.
     */
    public static String TAG = "PelradexSDK";

    /**
     * Grows without limit until clearLog. Guarded by the class lock through addToLog, getLog and
     * clearLog.
     */
    private static final StringBuilder log = new StringBuilder();

    private static synchronized void addToLog(String level, String message) {
        // Example line: "E/PelradexSDK: Image download failed: ..." followed by a newline.
        log.append(level).append('/').append(TAG).append(": ").append(message).append('\n');
    }

    public static void d(String message) {
        Log.d(TAG, message);
        addToLog("D", message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
        addToLog("E", message);
    }

    public static void w(String message) {
        Log.w(TAG, message);
        addToLog("W", message);
    }

    public static void i(String message) {
        Log.i(TAG, message);
        addToLog("I", message);
    }

    /**
     * @return every message logged since the start or the last clearLog, one per line
     */
    public static synchronized String getLog() {
        return log.toString();
    }

    public static synchronized void clearLog() {
        log.setLength(0);
    }
}
