/*
 * Action, disabled when created, whose menu-shortcut-plus-O accelerator calls
 * bindNavigationKeys(false) on the current hand history table and does nothing when there is none.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.gui.tables.HandHistoryTable;
import com.ixmemex.evlador.translations.Messages2;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class ViewInReplayerAction extends TableAction {

    public ViewInReplayerAction() {
        super(Messages2.getMessage("action.viewinreplayertext"));
        this.putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_O, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
        this.setEnabled(false);
    }

    /**
     * Synchronized on the action instance, so overlapping calls run one at a time; the flag passed
     * is false, where the text view action passes true.
     */
    public synchronized void actionPerformed(ActionEvent e) {
        HandHistoryTable table = getTable();
        if (table != null) {
            table.bindNavigationKeys(false);
        }
    }
}
