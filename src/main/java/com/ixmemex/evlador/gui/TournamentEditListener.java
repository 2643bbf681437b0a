/*
 * Passes the editor, the summary table and its model unchanged to the HandNavigationListener
 * constructor, which holds all the behaviour.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.gui.tables.TournamentSummaryTable;
import com.ixmemex.evlador.gui.tables.TournamentTableModel;

/**
 * The editor's Previous and Next handling of HandNavigationListener, under the name the recent
 * tournaments page uses.
 */
public class TournamentEditListener extends HandNavigationListener {

    public TournamentEditListener(TournamentEditDialog editor, TournamentSummaryTable table, TournamentTableModel tableModel) {
        super(editor, table, tableModel);
    }
}
