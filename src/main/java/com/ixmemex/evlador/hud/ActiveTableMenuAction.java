/*
 * A popup-menu action titled with a table's name; choosing it asks the HUD behind the listener's
 * control bar to select that table.
 */
package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.model.PokerTable;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ActiveTableMenuAction extends AbstractAction {
    final PokerTable table;
    final ActiveTablesMenuListener listener;

    ActiveTableMenuAction(ActiveTablesMenuListener listener, String title, PokerTable pokerTable) {
        super(title);
        this.listener = listener;
        this.table = pokerTable;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        listener.controlBar.hud.selectTable(table);
    }
}
