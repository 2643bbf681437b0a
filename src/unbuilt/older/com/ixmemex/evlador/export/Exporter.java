/*
 * Base for exporters: subclasses do the work in export, stop on cancel, and report through state,
 * progress and fireChanged to one change listener.
 */
package com.ixmemex.evlador.export;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class Exporter {

    /**
     * Starts as a no-op so fireChanged works before any listener is set; setting null makes
     * fireChanged throw NullPointerException.
     */
    private ChangeListener changeListener = changeEvent -> {};
    private HandHistoryExporterState state = HandHistoryExporterState.PREPARING;
    private int progress = 0;

    public void setChangeListener(ChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    protected void fireChanged() {
        changeListener.stateChanged(new ChangeEvent(this));
    }

    public abstract void export();

    public abstract void cancel();


    // Internal state getters / setters

    synchronized public HandHistoryExporterState getState() {
        return state;
    }

    synchronized public void setState(HandHistoryExporterState state) {
        this.state = state;
    }

    synchronized public int getProgress() {
        return progress;
    }

    synchronized public void setProgress(int progress) {
        this.progress = progress;
    }

}
