/*
 * Measures wall-clock time from creation. start builds an instance holding the current time, and
 * stop adds the time since then to a total that the getters and toString report.
 */
package com.ixmemex.evlador.util;

public class StopWatch {

    private final long startTime;
    private long elapsedMillis;

    private StopWatch() {
        startTime = System.currentTimeMillis();
    }

    public static StopWatch start() {
        return new StopWatch();
    }

    /**
     * Every call measures from construction, not from the previous stop, and it returns this so
     * calls can be chained.
     */
    public StopWatch stop() {
        long elapsedMilliseconds = System.currentTimeMillis() - startTime;
        elapsedMillis += elapsedMilliseconds;
        return this;
    }

    public long getElapsedMillis() {
        return elapsedMillis;
    }

    /**
     * Converts the millisecond total to seconds, so 1500 ms gives 1.5.
     */
    public double getElapsedSeconds() {
        return elapsedMillis / 1000D;
    }

    public String describeElapsed() {
        return "StopWatch running time (millis) = " +  getElapsedMillis() ;
    }

    @Override
    public String toString() {
        StringBuilder res = new StringBuilder(describeElapsed());
        res.append("; [")
                .append("] took ").append(elapsedMillis);
        long percentTime = Math.round(100.0 * getElapsedSeconds() / getElapsedSeconds());
        res.append(" = ").append(percentTime).append("%");
        return res.toString();
    }
}
