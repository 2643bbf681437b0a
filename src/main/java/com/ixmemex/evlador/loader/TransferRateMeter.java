/*
 * Estimates a per-second rate of the GUI update count from a static, synchronized history of up to
 * ten samples, taken at least one second apart. The first call only stores a sample and returns 0.
 */
package com.ixmemex.evlador.loader;

import com.ixmemex.evlador.services.Services;

import java.util.ArrayDeque;
import java.util.Deque;

import org.jetbrains.annotations.NotNull;

public class TransferRateMeter {

    private static class Sample {
        private final int count;
        private final long timestamp;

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

    public static synchronized long sampleRate() {
        final Sample current = takeSample();
        if (samples.isEmpty()) {
            samples.add(current);
            return 0;
        }
        // peek returns the oldest kept sample, so the rate spans the whole history window, not
        // just the last second.
        final Sample last = samples.peek();
        if (current.getTimestamp() - last.getTimestamp() >= 1_000L) {
            if (samples.size() == 10) {
                samples.remove();
            }
            samples.add(current);
        }
        return rateBetween(current, last);
    }

    private static long rateBetween(Sample current, Sample last) {
        final long durationInMillis = current.getTimestamp() - last.getTimestamp();
        final long dataInBytes = current.getCount() - last.getCount();
        // For example, a count rising from 200 to 1,400 over 4,000 ms gives 1000 * 1200 / 4000 =
        // 300 per second; zero elapsed time gives 0.
        return (durationInMillis > 0) ? (1_000L * dataInBytes / durationInMillis) : 0L;
    }

    @NotNull
    private static Sample takeSample() {
        return new Sample(System.currentTimeMillis(), Services.getInstance().getGui().getUpdateCount());
    }

}
