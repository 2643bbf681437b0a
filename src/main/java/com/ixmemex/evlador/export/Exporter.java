/*
 * Base for exporters that run in the background and report their status through a shared state, a
 * progress count and one change listener. Subclasses implement execute and cancel, update state
 * and progress, and call fireStateChanged. The getters and setters are synchronized because they
 * are updated from inside database row handlers while others read them.
 */
package com.ixmemex.evlador.export;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class Exporter {

    public static final String HAND_HISTORY_PREFIX = "handhistory_";
    public static final String TOURNAMENT_SUMMARY_PREFIX = "tournamentsummary_";

    /**
     * No-op default, so fireStateChanged works before any listener has been set.
     */
    private ChangeListener listener = event -> {
    };

    private HandHistoryExporterState state = HandHistoryExporterState.PREPARING;
    private int progress = 0;

    public void setListener(ChangeListener listener) {
        this.listener = listener;
    }

    protected void fireStateChanged() {
        listener.stateChanged(new ChangeEvent(this));
    }

    public abstract void execute();

    public abstract void cancel();

    public synchronized HandHistoryExporterState getState() {
        return state;
    }

    public synchronized void setState(HandHistoryExporterState s) {
        state = s;
    }

    public synchronized int getProgress() {
        return progress;
    }

    public synchronized void setProgress(int p) {
        progress = p;
    }
}
