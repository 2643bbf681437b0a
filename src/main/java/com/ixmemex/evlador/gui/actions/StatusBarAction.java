/*
 * Toggle action for the status bar. It seeds "actionConstants.selected" from SHOW_STATUS_BAR and,
 * when fired, applies that value to the main window and saves it.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Messages2;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class StatusBarAction extends AbstractAction {

    public StatusBarAction() {
        super(Messages2.getMessage("menu.view.statusBar"));
        putValue("actionConstants.selected", Preferences.getBoolean(UserDefaults.SHOW_STATUS_BAR));
    }

    public void actionPerformed(ActionEvent e) {
        final boolean showStatusBar = (Boolean) getValue("actionConstants.selected");
        // The bar is shown or hidden before the preference is saved, so the window reflects the
        // change even if saving fails afterwards.
        Launcher.getInstance().getMainFrameController().getStatusBar().setVisible(showStatusBar);
        Preferences.setBoolean(UserDefaults.SHOW_STATUS_BAR, showStatusBar);
    }
}
