/*
 * Turns showing or hiding the summary into the busy label's spinning state, so being visible and
 * being busy are one flag.
 */
package com.ixmemex.evlador.gui.components;

import org.jdesktop.swingx.JXBusyLabel;

/**
 * The busy indicator of the cancel overlay: it spins while the summary is shown.
 */
public class SummaryPanel extends JXBusyLabel {

    public void setSummaryVisible(boolean visible) {
        setBusy(visible);
    }
}
