/*
 * Menu action that clears the star on the hand history table's selected hands: it updates the
 * table first, then passes the same ids to StarSelectedHandsAction.starHands with false.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.gui.tables.HandHistoryTable;
import com.ixmemex.evlador.translations.Messages2;

import java.awt.event.ActionEvent;
import java.util.List;

public class UnstarSelectedHandsAction extends TableAction {

    public UnstarSelectedHandsAction() {
        super(Messages2.getMessage("action.unstarselectedhands"));
        this.setEnabled(false);
    }

    public synchronized void actionPerformed(final ActionEvent e) {
        HandHistoryTable table = getTable();
        // Does nothing when no table is attached.
        if (table == null) return;
        List<Integer> selectedHandIds = table.getSelectedHandIds();

        table.setStarred(false);

        StarSelectedHandsAction.starHands(selectedHandIds, false);
    }
}
