/*
 * Clears the star on the hands selected in the current recent-hands table, updating both the
 * table's rows and the stored starred state.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.gui.tables.RecentHandsTable;
import com.ixmemex.evlador.translations.Translations;

import java.awt.event.ActionEvent;
import java.util.List;

public class UnstarHandsAction extends TableSelectionAction {

    public UnstarHandsAction() {
        super(Translations.getString("action.unstarselectedhands"));
        setEnabled(false);
    }

    @Override public synchronized void actionPerformed(ActionEvent actionEvent) {
        RecentHandsTable table = getSelectedTable();
        if (table == null) { return; }

        // The ids are read before the table changes. The table is updated first, so the rows show
        // the change without waiting for storage.
        final List<Integer> handIds = table.getSelectedHandIds();
        table.setStarredForSelected(false);
        HandStarring.setStarred(handIds, false);
    }
}
