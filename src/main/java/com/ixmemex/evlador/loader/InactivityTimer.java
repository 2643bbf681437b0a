package com.ixmemex.evlador.loader;

/// Reports, once, a quiet stretch of [#QUIET_MILLIS] that follows seen activity.
public final class InactivityTimer {

    /// How long there has to be nothing arriving, after anything has, before we call it quiet.
    static final long QUIET_MILLIS = 15L * 1000;

    private final boolean enabled;

    private boolean sawActivity;
    private long quietSince = -1;
    private boolean fired;

    public InactivityTimer(boolean enabled) {
        this.enabled = enabled;
    }

    /// Note this tick's reading; true exactly once, however many ticks follow it.
    ///
    /// @param activity what the activity meter read this tick
    /// @param tick     when
    public boolean detectQuietPeriod(int activity, long tick) {
        if (!enabled || fired) {
            return false;
        }
        // Any activity restarts the quiet stretch, so it must be unbroken.
        if (activity > 0) {
            sawActivity = true;
            quietSince = -1;
            return false;
        }
        // Quiet before any activity never counts, so an idle start does not fire.
        if (!sawActivity) {
            return false;
        }
        // The first quiet tick only starts the clock: with ticks in milliseconds, 15000 after it
        // fires.
        if (quietSince < 0) {
            quietSince = tick;
            return false;
        }
        if (tick - quietSince >= QUIET_MILLIS) {
            fired = true;
            return true;
        }
        return false;
    }
}
