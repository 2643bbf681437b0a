package com.ixmemex.evlador.loader;

/// Reports, once, that input has been absent for [#STALL_TIMEOUT_MILLIS] after some input had
/// been seen.
///
/// `@param`
/// enabled
/// whether stalls are to be detected at all
public final class StallDetector {

    /// How long reports without input may go on, once input has been seen, before they count
    /// as a stall.
    static final long STALL_TIMEOUT_MILLIS = 15_000;

    private final boolean enabled;

    /// Whether any input has been seen. Absence of input only counts once input has been seen.
    private boolean sawInput;

    /// The time of the report at which the silence began, or -1L while it is not being
    /// timed — while input is flowing, or before any has been seen.
    private long quietSince = -1;

    private boolean stalled;

    public StallDetector(boolean enabled) {
        this.enabled = enabled;
    }

    /// Considers what one report found.
    ///
    /// @param inputs the amount of input the report brought in
    /// @param now    the time of the report, in milliseconds
    /// @return `true` the first time a stall is detected; `false` otherwise and on every
    ///         later call
    public boolean check(int inputs, long now) {
        // Once a stall is reported, every later call returns false; nothing resets it.
        if (!enabled || stalled) {
            return false;
        }
        // Any input clears the timer, so silence is timed afresh.
        if (inputs > 0) {
            sawInput = true;
            quietSince = -1;
            return false;
        }
        if (!sawInput) {
            return false;
        }
        // The first silent report only starts the clock, so the timeout runs from that report, not
        // from the last input. Input at 0 and silence at 5000 and 20000 reports a stall at 20000.
        if (quietSince < 0) {
            quietSince = now;
            return false;
        }
        // Exactly STALL_TIMEOUT_MILLIS of silence already counts as a stall.
        if (now - quietSince >= STALL_TIMEOUT_MILLIS) {
            stalled = true;
            return true;
        }
        return false;
    }
}
