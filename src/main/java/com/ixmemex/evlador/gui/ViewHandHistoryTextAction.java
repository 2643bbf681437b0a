/*
 * Calls the selected recent-hands table's bindReplayerNavigation with true, and does nothing when
 * no table is selected. Its shortcut is T with the platform menu modifier (Command on macOS,
 * Control elsewhere), and it starts disabled.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.gui.tables.RecentHandsTable;
import com.ixmemex.evlador.translations.Translations;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

public class ViewHandHistoryTextAction extends TableSelectionAction {

    public ViewHandHistoryTextAction() {
        super(Translations.getString("action.viewhandhistorytext"));
        putValue(AbstractAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_T, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
        setEnabled(false);
    }

    @Override public synchronized void actionPerformed(ActionEvent actionEvent) {
        RecentHandsTable table = getSelectedTable();
        if (table == null) { return; }
        table.bindReplayerNavigation(true);
    }

    /**
     * Hides the replayer window through the shared HandReplayerLauncher instance.
     */
    public static void hideReplayer() {
        HandReplayerLauncher.getInstance().hideWindow();
    }
}
