/*
 * Lets code that registers action listeners on the glass pane receive the overlay's cancel events,
 * by passing each listener to the cancel listener list.
 */
package com.ixmemex.evlador.gui;

import java.awt.event.ActionListener;

/**
 * The main window's glass pane: the progress overlay, whose cancel listeners are the pane's
 * action listeners.
 */
public class GlassPane extends ProgressOverlay {

    public void addActionListener(ActionListener listener) {
        addCancelListener(listener);
    }

    public void removeActionListener(ActionListener listener) {
        removeCancelListener(listener);
    }
}
