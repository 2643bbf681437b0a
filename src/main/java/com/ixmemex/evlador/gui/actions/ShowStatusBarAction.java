/*
 * Toggle action for the status bar; its selected state is kept under the actionConstants.selected
 * key, seeded from the saved preference and written back on each change.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Translations;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ShowStatusBarAction extends AbstractAction {

    public ShowStatusBarAction() {
        super(Translations.translate("menu.view.statusBar"));
        putValue("actionConstants.selected", Preferences.getBoolean(UserDefaults.SHOW_STATUS_BAR));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The stored Boolean is unboxed, and the same value is applied to the status bar and then
        // saved, so the next start matches what is shown now.
        final boolean visible = (Boolean) getValue("actionConstants.selected");
        Launcher.getInstance().getMainFrameController().getStatusBar().setVisible(visible);
        Preferences.setBoolean(UserDefaults.SHOW_STATUS_BAR, visible);
    }
}
