/*
 * Toggle action that mirrors the AUTO_REFRESH preference. The constructor seeds the
 * "actionConstants.selected" value from the stored preference, and firing writes that value back.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Messages2;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class AutoRefreshAction extends AbstractAction {

    public AutoRefreshAction() {
        super(Messages2.getMessage("menu.view.autorefresh"));
        putValue("actionConstants.selected", Preferences.getBoolean(UserDefaults.AUTO_REFRESH));
        putValue(SHORT_DESCRIPTION, Messages2.getMessage("menu.view.autorefresh.tooltip"));
    }

    public void actionPerformed(ActionEvent e) {
        // The action never flips this value itself; it saves whatever the key holds at the moment
        // it fires.
        final boolean autoRefresh = (Boolean) getValue("actionConstants.selected");
        Preferences.setBoolean(UserDefaults.AUTO_REFRESH, autoRefresh);
    }
}
