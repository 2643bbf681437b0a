/*
 * setAnimating starts or stops the spinner by switching the busy state of JXBusyLabel.
 */
package com.ixmemex.evlador.gui.components;

import org.jdesktop.swingx.JXBusyLabel;

/**
 * A spinning busy indicator that turns while animating is on.
 */
public class SpinnerPanel extends JXBusyLabel {

    public void setAnimating(boolean animating) {
        setBusy(animating);
    }
}
