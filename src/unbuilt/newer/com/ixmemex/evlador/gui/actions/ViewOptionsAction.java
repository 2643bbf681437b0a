/*
 * Action for the view options dialog; when showDialog returns true, the main frame controller
 * refreshes its view.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.gui.dialogs.ViewOptionsDialog;
import com.ixmemex.evlador.translations.Translations;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ViewOptionsAction extends AbstractAction {

    public ViewOptionsAction() {
        super(Translations.translate("menu.view.viewoptions"));
        // The action starts disabled, so menu items and buttons bound to it appear greyed out
        // until it is enabled.
        setEnabled(false);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        final ViewOptionsDialog dialog = new ViewOptionsDialog();
        if (dialog.showDialog()) {
            Launcher.getInstance().getMainFrameController().refreshView();
        }
    }
}
