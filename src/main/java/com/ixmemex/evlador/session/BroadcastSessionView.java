package com.ixmemex.evlador.session;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * A {@link SessionView} decorator that multicasts every update to a delegate and to any number
 * of additionally registered views.
 *
 * <p>The most recent update of each kind is cached and <em>pushed to a newly registered view</em>,
 * so it is filled immediately rather than waiting for the next update. Play-money toggling is
 * registered with the delegate only.</p>
 */
public final class BroadcastSessionView implements SessionView {

    private final SessionView delegate;
    /** Additional views to multicast to. Copy-on-write so registration during iteration is safe. */
    private final List<SessionView> views = new CopyOnWriteArrayList<>();

    /** Last pushed stats {handsPlayed, tournamentsPlayed, handsPerHour, won, wonPerHour}, or null. */
    private volatile String[] lastStats;
    /** Last pushed clock {hours, minutes, seconds}, or null. */
    private volatile int[] lastClock;
    /** Stopped state of the last pushed clock. */
    private volatile boolean lastStopped;
    /** Last pushed status text, or null. */
    private volatile String lastStatus;

    public BroadcastSessionView(SessionView delegate) {
        this.delegate = delegate;
    }

    /** Registers an additional view to multicast to, and immediately primes it with the last
     *  cached stats/clock/status. */
    public void addView(SessionView view) {
        // Added before the cached state is replayed, so an update arriving in between is not
        // missed but may be applied twice or out of order.
        views.add(view);
        String[] s = lastStats;
        if (s != null) {
            view.setSessionStats(s[0], s[1], s[2], s[3], s[4]);
        }
        int[] c = lastClock;
        if (c != null) {
            view.setClock(c[0], c[1], c[2], lastStopped);
        }
        String status = lastStatus;
        if (status != null) {
            view.setStatus(status);
        }
    }

    @Override
    public void setSessionStats(String handsPlayed, String tournamentsPlayed, String handsPerHour,
                                String dollarsWon, String dollarsWonPerHour) {
        delegate.setSessionStats(handsPlayed, tournamentsPlayed, handsPerHour, dollarsWon, dollarsWonPerHour);
        // A new array each time, so addView reads a consistent set through the volatile field.
        lastStats = new String[]{handsPlayed, tournamentsPlayed, handsPerHour, dollarsWon, dollarsWonPerHour};
        for (SessionView v : views) {
            v.setSessionStats(handsPlayed, tournamentsPlayed, handsPerHour, dollarsWon, dollarsWonPerHour);
        }
    }

    @Override
    public void setClock(int hours, int minutes, int seconds, boolean stopped) {
        delegate.setClock(hours, minutes, seconds, stopped);
        // Written before lastClock, so a reader that sees the new clock also sees its stopped
        // flag.
        lastStopped = stopped;
        lastClock = new int[]{hours, minutes, seconds};
        for (SessionView v : views) {
            v.setClock(hours, minutes, seconds, stopped);
        }
    }

    @Override
    public void setStatus(String text) {
        delegate.setStatus(text);
        lastStatus = text;
        for (SessionView v : views) {
            v.setStatus(text);
        }
    }

    @Override
    public void onPlayMoneyToggled(Consumer<Boolean> handler) {
        // Only the delegate's play-money control is wired to the handler.
        delegate.onPlayMoneyToggled(handler);
    }
}
