package io.pelradex.sdk.models.performance;

/**
 * One sample of the app's memory use, sent in the heartbeat as JSON.
 */
public class PerformanceMetric {
    /**
     * Milliseconds since the epoch when the sample was taken.
     */
    public long timestamp;
    /**
     * Bytes of Java heap the app uses.
     */
    public long usedMemory;
    /**
     * Bytes of memory the system has available.
     */
    public long availableMemory;
}
