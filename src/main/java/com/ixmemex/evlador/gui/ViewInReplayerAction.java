/*
 * Calls the selected recent-hands table's bindReplayerNavigation with false, where the hand
 * history text action passes true. Its shortcut is O with the platform menu modifier; it starts
 * disabled and does nothing when no table is selected.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.gui.tables.RecentHandsTable;
import com.ixmemex.evlador.translations.Translations;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

public class ViewInReplayerAction extends TableSelectionAction {

    public ViewInReplayerAction() {
        super(Translations.getString("action.viewinreplayertext"));
        putValue(AbstractAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_O, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
        setEnabled(false);
    }

    @Override public synchronized void actionPerformed(ActionEvent actionEvent) {
        RecentHandsTable table = getSelectedTable();
        if (table == null) { return; }
        table.bindReplayerNavigation(false);
    }

}
