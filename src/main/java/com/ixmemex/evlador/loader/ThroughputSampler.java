package com.ixmemex.evlador.loader;

import com.ixmemex.evlador.services.Services;

import java.util.ArrayDeque;
import java.util.Deque;

import org.jetbrains.annotations.NotNull;

/**
 * Estimates how fast the hand count reported by the GUI is changing, in hands per second.
 * <p>
 * Each call to {@link #currentRate()} takes a fresh sample. A sample is kept only when it is
 * at least a second newer than the oldest kept sample, and at most ten samples are kept.
 */
public class ThroughputSampler {

    /** A point-in-time snapshot of {@code (timestamp, hand count)}. */
    private static class Sample {
        private final long timestamp;
        private final int count;

        public Sample(long timestamp, int count) {
            this.count = count;
            this.timestamp = timestamp;
        }

        public int getCount() {
            return count;
        }

        public long getTimestamp() {
            return timestamp;
        }
    }

    private static final Deque<Sample> samples = new ArrayDeque<>();

    /**
     * Take a new sample and return the rate (hands/sec) computed as
     * {@code (latest.count - oldest.count) / (latest.timestamp - oldest.timestamp)}
     * against the oldest kept sample. Returns 0 on the first call or when no time
     * has passed since the oldest sample.
     */
    public static synchronized long currentRate() {
        Sample sample = takeSample();
        if (samples.isEmpty()) {
            samples.add(sample);
            return 0;
        }
        // peek() returns the oldest kept sample, so the rate is always measured against the head
        // of the deque, not the previous call.
        Sample lastSample = samples.peek();
        // Samples closer than a second to the oldest are used for this rate but never stored, so
        // rapid polling cannot fill the deque.
        if (sample.getTimestamp() - lastSample.getTimestamp() >= 1_000) {
            // Evicting the head before adding caps the deque at ten samples, so the window spans
            // at least ten seconds once full.
            if (samples.size() == 10) {
                samples.remove();
            }
            samples.add(sample);
        }
        // Returns the rate even when the new sample was not stored.
        return rateBetween(sample, lastSample);
    }

    private static long rateBetween(Sample sample, Sample lastSample) {
        long deltaTimestamp = sample.getTimestamp() - lastSample.getTimestamp();
        // A falling hand count gives a negative rate.
        long deltaCount = sample.getCount() - lastSample.getCount();
        // Scaling by 1000 before dividing keeps sub-second precision; 50 hands over 2500 ms gives
        // 20 hands per second. A zero or negative time gap, such as after a clock step back,
        // yields 0.
        return deltaTimestamp > 0
                ? (1_000 * deltaCount) / deltaTimestamp
                : 0;
    }

    /**
     * Record the current time together with the hand count reported by the GUI.
     */
    @NotNull
    private static Sample takeSample() {
        long timestamp = System.currentTimeMillis();
        int count = Services.getInstance().getGui().getUpdateCount();
        return new Sample(timestamp, count);
    }
}
