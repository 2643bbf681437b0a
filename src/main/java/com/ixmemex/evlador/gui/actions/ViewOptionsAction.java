/*
 * Opens a new ViewOptionsDialog each time it fires and refreshes the selected screen only when the
 * dialog reports acceptance.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.gui.dialogs.ViewOptionsDialog;
import com.ixmemex.evlador.translations.Messages2;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ViewOptionsAction extends AbstractAction {

    public ViewOptionsAction() {
        super(Messages2.getMessage("menu.view.viewoptions"));
        // Starts disabled, so it stays unusable until something calls setEnabled(true), for
        // example through ActionRegistry.setActionEnabled.
        setEnabled(false);
    }

    public void actionPerformed(ActionEvent e) {
        ViewOptionsDialog viewOptionsDialog = new ViewOptionsDialog();
        // When showDialog returns false, the screen is left untouched.
        if (viewOptionsDialog.showDialog()) {
            Launcher.getInstance().getMainFrameController().refreshSelectedScreen();
        }
    }
}
