/*
 * Exports the tournament selected in a tournament summary table. The table supplies the selection
 * and the model supplies the data: the selected view row is mapped to a model row, the tournament
 * is fetched from the model, and then either a warning is shown or the export runs with the main
 * frame as parent.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.gui.MessageDialogs;
import com.ixmemex.evlador.gui.exportdialogs.TournamentExporter;
import com.ixmemex.evlador.gui.tables.TournamentSummaryTable;
import com.ixmemex.evlador.gui.tables.TournamentTableModel;
import com.ixmemex.evlador.model.tournaments.Tournament;
import com.ixmemex.evlador.translations.Translations;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ExportSingleTournamentAction extends AbstractAction {

    private final TournamentSummaryTable table;
    private final TournamentTableModel tableModel;

    public ExportSingleTournamentAction(TournamentSummaryTable table, TournamentTableModel tableModel) {
        super(Translations.translate("action.exportsingletournament"));
        this.table = table;
        this.tableModel = tableModel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        int rowIndex = table.getSelectedRow();
        // getSelectedRow returns -1 when nothing is selected, and in that case the action does
        // nothing.
        if (rowIndex <= -1) {
            return;
        }
        // The table may be sorted or filtered, so the view index must be mapped to a model index
        // first; for example, view row 0 may be model row 7.
        rowIndex = table.convertRowIndexToModel(rowIndex);
        Tournament tournament = tableModel.getTournament(rowIndex);
        // A tournament with zero prize cents is not exported; the user gets a warning with a
        // single OK button instead.
        if (tournament.getPrizeCents() == 0) {
            MessageDialogs.showWarning(Launcher.getInstance().getMainFrame(), Translations.translate("action.exportsingletournament.nohands"), "", Translations.translate("button.ok"));
            return;
        }
        TournamentExporter.exportTournament(Launcher.getInstance().getMainFrame(), tournament);
    }
}
