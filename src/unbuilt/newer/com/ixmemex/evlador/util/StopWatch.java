/*
 * Times wall-clock milliseconds from start(), adds elapsed time to a total on each stop(), and
 * reports it as millis, seconds or text.
 */
package com.ixmemex.evlador.util;

public class StopWatch {

    private final long startTimeMillis;
    private long totalTimeMillis;

    private StopWatch() {
        startTimeMillis = System.currentTimeMillis();
    }

    public static StopWatch start() {
        return new StopWatch();
    }

    public StopWatch stop() {
        long stopTimeMillis = System.currentTimeMillis();
        long runningTimeMillis = stopTimeMillis - startTimeMillis;
        // Each call adds the time since construction, not since the last stop, so stops at 100 ms
        // and 300 ms give 400.
        totalTimeMillis += runningTimeMillis;
        return this;
    }

    public long getTotalTimeMillis() {
        return totalTimeMillis;
    }

    public double getTotalTimeSeconds() {
        return totalTimeMillis / 1000.0;
    }

    public String shortSummary() {
        return "StopWatch running time (millis) = " + getTotalTimeMillis();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(shortSummary());
        sb.append("; [").append("").append("] took ").append(totalTimeMillis);
        // The total is divided by itself, so this is 100 for any nonzero total; at zero, 0.0/0.0
        // is NaN, which Math.round turns into 0.
        long pc = Math.round(100.0 * getTotalTimeSeconds() / getTotalTimeSeconds());
        sb.append(" = ").append(pc).append("%");
        return sb.toString();
    }

}
