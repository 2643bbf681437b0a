/*
 * Adds nothing to FileLocationDialog; the owner and message are passed through unchanged.
 */
package com.ixmemex.evlador.gui.dialogs;

import javax.swing.JFrame;

/**
 * The file saved dialog under the name the preferences export uses.
 */
public class ExportFinishedDialog extends FileLocationDialog {

    public ExportFinishedDialog(JFrame owner, String message) {
        super(owner, message);
    }
}
