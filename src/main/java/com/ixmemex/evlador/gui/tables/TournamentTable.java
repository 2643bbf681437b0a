/*
 * Adds nothing to TournamentSummaryTable: the table model and the action listener go straight to
 * its constructor.
 */
package com.ixmemex.evlador.gui.tables;

import java.awt.event.ActionListener;

/**
 * The tournament summary table under the name the recent tournaments page uses.
 */
public class TournamentTable extends TournamentSummaryTable {

    public TournamentTable(TournamentTableModel tableModel, ActionListener listener) {
        super(tableModel, listener);
    }
}
