/*
 * Action, disabled when created, whose menu-shortcut-plus-T accelerator calls
 * bindNavigationKeys(true) on the current hand history table and does nothing when there is none.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.gui.tables.HandHistoryTable;
import com.ixmemex.evlador.translations.Messages2;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class ViewHandHistoryTextAction extends TableAction {

    public ViewHandHistoryTextAction() {
        super(Messages2.getMessage("action.viewhandhistorytext"));
        // getMenuShortcutKeyMaskEx gives the platform's menu modifier: Ctrl on Windows and Linux,
        // Command on macOS.
        this.putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_T, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
        this.setEnabled(false);
    }

    public synchronized void actionPerformed(final ActionEvent e) {
        final HandHistoryTable table = getTable();
        if (table != null) {
            table.bindNavigationKeys(true);
        }
    }
}
