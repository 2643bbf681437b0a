/*
 * Adds nothing to RecordingSavedDialog; only the owner is passed through.
 */
package com.ixmemex.evlador.gui.dialogs;

import javax.swing.JFrame;

/**
 * The recording saved dialog under the name the older video recorder uses.
 */
public class PokerTableInfo extends RecordingSavedDialog {

    public PokerTableInfo(JFrame owner) {
        super(owner);
    }
}
