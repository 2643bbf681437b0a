package com.ixmemex.evlador.session;

import java.util.function.LongSupplier;

/**
 * A resettable, restartable "amount of time accrued" keeper (think stop-clock in a sport).
 *
 * <p>The timer starts stopped. Starting it runs the clock until it is stopped again, and
 * only elapsed {@code running} time accrues; the clock can be stopped and started any
 * number of times, so time can be collected discontiguously. The timer can be reset at
 * any time, zeroing the accrued time and leaving it stopped, ready to be started again.
 * The accrued time can be read at any point, running or stopped.</p>
 *
 * <p>Time is read from the given {@link LongSupplier}.</p>
 */
public final class Stopwatch {

    private final LongSupplier clock;
    /** Accumulated time from all completed (stopped) runs. */
    private long accumulated;
    /** The clock reading at which the current run started, or {@code -1} when stopped. */
    private long startTime = -1L;

    public Stopwatch(LongSupplier clock) {
        this.clock = clock;
    }

    /**
     * Starts the timer. Returns whether this call started the timer, i.e. it was previously stopped
     */
    public synchronized boolean start() {
        if (startTime >= 0) {
            return false;
        }
        startTime = clock.getAsLong();
        return true;
    }

    /**
     * Stops the timer. Returns whether this call stopped the timer, i.e. it was previously
     * running. A no-op (returns {@code false}) if the timer is already stopped.
     */
    public synchronized boolean stop() {
        if (startTime < 0) {
            return false;
        }
        final long now = clock.getAsLong();
        // Clamped at zero so a clock that went backwards never lowers the total.
        accumulated += Math.max(0L, now - startTime);
        startTime = -1L;
        return true;
    }

    /** @return {@code true} if the timer is currently running */
    public synchronized boolean isRunning() {
        return startTime >= 0;
    }

    /**
     * @return the total time accrued across all run intervals; when running, the current run
     *         is included up to "now", and nothing past the stop moment is ever counted
     */
    public synchronized long getElapsed() {
        // Same clamp as stop: while running, now=1500 and start=1000 on top of accumulated=200
        // gives 700.
        return accumulated + (startTime >= 0 ? Math.max(0L, clock.getAsLong() - startTime) : 0L);
    }

    /** Zeros the accrued time and stops the timer, so it can be started afresh. */
    public synchronized void reset() {
        accumulated = 0L;
        // Resetting while running discards the current run too.
        startTime = -1L;
    }
}
