/*
 * Exports the tournament selected in a SessionTable through SingleTournamentExporter. The action
 * holds both the table and its TournamentTableModel so it can map the selected view row to the
 * record behind it.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.database.TournamentRecord;
import com.ixmemex.evlador.export.SingleTournamentExporter;
import com.ixmemex.evlador.gui.DialogUtils;
import com.ixmemex.evlador.gui.tables.SessionTable;
import com.ixmemex.evlador.model.TournamentTableModel;
import com.ixmemex.evlador.translations.Messages2;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ExportSingleTournamentAction extends AbstractAction {

    private final SessionTable table;
    private final TournamentTableModel tableModel;

    public ExportSingleTournamentAction(SessionTable table, TournamentTableModel tableModel) {
        super(Messages2.getMessage("action.exportsingletournament"));
        this.table = table;
        this.tableModel = tableModel;
    }

    public void actionPerformed(ActionEvent e) {
        int viewRow = table.getSelectedRow();
        // getSelectedRow returns -1 when nothing is selected; that case does nothing.
        if (viewRow <= -1) return;
        // Sorting or filtering can make view and model order differ. For example, view row 0 may
        // be model row 7 after a sort, so the record is read by the converted index.
        int row = table.convertRowIndexToModel(viewRow);
        TournamentRecord tournament = tableModel.getRow(row);
        // A tournament with zero hands gets an information dialog instead, and the exporter is
        // never called.
        if (tournament.getHands() == 0) {
            DialogUtils.showInfoDialog(Launcher.getInstance().getMainFrame(), Messages2.getMessage("action.exportsingletournament.nohands"),
                    "", Messages2.getMessage("button.ok"));
            return;
        }
        SingleTournamentExporter.exportSingleTournament(tournament);
    }
}
