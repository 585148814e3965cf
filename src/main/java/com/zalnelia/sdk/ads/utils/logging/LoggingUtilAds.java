package com.zalnelia.sdk.ads.utils.logging;

import android.util.Log;

import com.zalnelia.sdk.ads.internal.InternalZalneliaAds;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Utility class for logging
 */
public class LoggingUtilAds {
    public static String TAG = "ZalneliaAds";

    /**
     * Enumerator representing the different log levels
     */
    public enum enumLogLevel {
        /**
         * Log() treats ERROR, WARN and INFO as always printed and the rest as debug-only.
         */
        DEBUG,
        ASSERT,
        ERROR,
        WARN,
        INFO,
        VERBOSE
    }

    /**
     * Method for Logging
     *
     * @param message the message which logs
     */
    public static void Log(String message, enumLogLevel enumLogLevel) {
        // Always show errors, warnings and info in log
        switch (enumLogLevel) {
            case ERROR:
                Log.e(TAG, message);
                break;
            case WARN:
                Log.w(TAG, message);
                break;
            case INFO:
                Log.i(TAG, message);
                break;
        }

        // Debug-only levels are dropped before the module exists and when settings exist and debug
        // mode is off; with null settings they are printed.
        InternalZalneliaAds instance = InternalZalneliaAds.mInstance;
        if (instance == null || instance.getSettings() != null && !instance.getSettings().isDebugModeEnabled()) {
            return;
        }

        // ERROR, WARN and INFO match no case here, so they are never logged twice.
        switch (enumLogLevel) { // only show when debug flag is set
            // ASSERT is written at verbose priority, not with Log.wtf.
            case ASSERT:
                Log.v(TAG, message);
                break;
            case VERBOSE:
                Log.v(TAG, message);
                break;
            case DEBUG:
                Log.d(TAG, message);
                break;
        }
    }

    public static void i(String message) {
        Log(message, enumLogLevel.INFO);
    }

    public static void e(String message) {
        Log(message, enumLogLevel.ERROR);
    }

    public static void w(String message) {
        Log(message, enumLogLevel.WARN);
    }

    public static void d(String message) {
        Log(message, enumLogLevel.DEBUG);
    }

    public static void v(String message) {
        Log(message, enumLogLevel.VERBOSE);
    }

    public static void a(String message) {
        Log(message, enumLogLevel.ASSERT);
    }

    /**
     * These instance methods map to the same levels as the static shortcuts.
     */
    public void debug(String message) {
        Log(message, enumLogLevel.DEBUG);
    }

    public void error(String message) {
        Log(message, enumLogLevel.ERROR);
    }

    public void info(String message) {
        Log(message, enumLogLevel.INFO);
    }

    public void warning(String message) {
        Log(message, enumLogLevel.WARN);
    }

    /**
     * Getter for logcat output
     * @return output the logcat console output
     */
    public static String getLog() {
        Process process = null;
        try {
            // "logcat -d" dumps the current buffer and exits, so the read loop ends.
            process = Runtime.getRuntime().exec("logcat -d");
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));
            StringBuilder log = new StringBuilder();
            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                // readLine() drops line breaks, so each log line is ended again.
                log.append(line).append('\n');
            }
            bufferedReader.close();
            return log.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }

        // Null is returned only when starting the process or reading its output throws.
        return null;
    }
}
