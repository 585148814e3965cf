/*
 * Samples memory into a list held by one shared instance until a caller reads and clears it. Each
 * recordPerformanceStats call adds one sample, populatePerformanceMetrics returns a copy, and
 * clearMetrics empties the list. A sample recorded between those last two calls is removed without
 * having been returned.
 */
package io.pelradex.sdk.utils.performance;

import android.app.ActivityManager;
import android.content.Context;

import io.pelradex.sdk.models.performance.PerformanceMetric;

import java.util.ArrayList;

/**
 * Collects memory samples between two heartbeats.
 */
public class PerformanceUtil {

    private static volatile PerformanceUtil mInstance;

    /**
     * The context from the first getInstance call, and contexts passed to later calls are ignored.
     */
    private final Context context;
    private final ArrayList<PerformanceMetric> metrics = new ArrayList<>();

    private PerformanceUtil(Context context) {
        this.context = context;
    }

    public static synchronized PerformanceUtil getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new PerformanceUtil(context);
        }
        return mInstance;
    }

    public synchronized void recordPerformanceStats() {
        PerformanceMetric metric = new PerformanceMetric();
        metric.timestamp = System.currentTimeMillis();
        Runtime runtime = Runtime.getRuntime();
        // Heap bytes in use by this process's Java runtime.
        metric.usedMemory = runtime.totalMemory() - runtime.freeMemory();

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // When the service is unavailable, availableMemory keeps PerformanceMetric's default.
        if (activityManager != null) {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            metric.availableMemory = memoryInfo.availMem;
        }

        metrics.add(metric);
    }

    /**
     * @return a copy of the samples recorded since the last clearMetrics
     */
    public synchronized ArrayList<PerformanceMetric> populatePerformanceMetrics() {
        return new ArrayList<>(metrics);
    }

    public synchronized void clearMetrics() {
        metrics.clear();
    }
}
