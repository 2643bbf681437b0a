/*
 * Runs the reset confirmation of ResetDatabaseAction, with the given frame as the parent of its
 * dialog.
 */
package com.ixmemex.evlador.gui.actions;

import javax.swing.JFrame;

/**
 * Resets the database after asking the user, as File > Reset Database does.
 */
public class DatabaseAction extends ResetDatabaseAction {

    public void execute(JFrame parent) {
        confirmReset(parent);
    }
}
