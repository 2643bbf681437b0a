/*
 * Sends each tournament selected in the summary table to ICMIZER in turn, after the user confirms
 * it. The action picks one ICMIZER client, then for every selected row it maps the view index to a
 * model row, reads the tournament's network and title, asks for confirmation, checks ICMIZER's
 * status and requests a tournament analysis, showing each outcome in a dialog. The loop ends early
 * at the first declined confirmation or the first status other than running. An IOException from
 * one analysis shows a dialog and the loop goes on to the next tournament.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.gui.tables.TournamentSummaryTable;
import com.ixmemex.evlador.gui.tables.TournamentTableModel;
import com.ixmemex.evlador.icmizer.AnalysisResult;
import com.ixmemex.evlador.icmizer.ErrorResults;
import com.ixmemex.evlador.icmizer.ICMIZERStatus;
import com.ixmemex.evlador.icmizer.IcmizerBase;
import com.ixmemex.evlador.icmizer.IcmizerService;
import com.ixmemex.evlador.icmizer.MacIcmizerClient;
import com.ixmemex.evlador.model.tournaments.Tournament;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.BrowserUtil;
import com.evlador.parser.model.PokerNetwork;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.commons.lang3.SystemUtils;

/**
 * Sends the tournaments selected in the table to ICMIZER one at a time, asking for confirmation
 * before each.
 */
public class SendToIcmizerAction extends AbstractAction {

    /**
     * The table supplies the selection and the view-to-model row mapping; the model supplies the
     * tournament for a model row.
     */
    private final TournamentSummaryTable table;
    private final TournamentTableModel tableModel;
    /**
     * Both this and the log are replaced with fresh objects at the start of every actionPerformed
     * call, so nothing carries over from a previous run.
     */
    private AtomicInteger requestCounter = null;
    private StringBuffer log = null;

    public SendToIcmizerAction(TournamentSummaryTable table, TournamentTableModel tableModel) {
        super(Translations.translate("action.send.to.icmizer"));
        this.table = table;
        this.tableModel = tableModel;
    }

    @Override
    public synchronized void actionPerformed(ActionEvent e) {
        requestCounter = new AtomicInteger(0);
        log = new StringBuffer();

        // With no rows selected the loop below never runs and no dialog appears.
        int[] selectedRows = table.getSelectedRows();

        JFrame parent = Launcher.getInstance().getMainFrame();

        // The client is chosen once per run and reused for every selected tournament:
        // MacIcmizerClient off Windows, IcmizerService on Windows.
        IcmizerBase icmizerService;
        if (!SystemUtils.IS_OS_WINDOWS) {
            icmizerService = MacIcmizerClient.getInstance();
        } else {
            icmizerService = IcmizerService.getInstance();
        }

        for (int selectedRow : selectedRows) {

            // Selected view rows are mapped to model rows so that sorting or filtering picks the
            // right tournament.
            final int row = table.convertRowIndexToModel(selectedRow);
            final Tournament tournament = tableModel.getTournament(row);
            tournament.getTournamentId();
            PokerNetwork n = tournament.getNetwork();
            final String title = tournament.getTitle();

            // Declining any confirmation stops the whole loop, so later selected tournaments are
            // not sent.
            if (!MessageDialogs.confirmQuestion(parent, Translations.translate("action.send.icmizer.confirmation", tournament.getPrizeCents()), "",
                    Translations.translate("button.yes"), Translations.translate("button.cancel"))) {
                return;
            }

            IcmizerBase.logClick("tournament");

            ICMIZERStatus status = icmizerService.getStatus();
            // Status is checked again for every tournament; a non-running status ends the loop
            // after its dialog.
            if (status != ICMIZERStatus.RUNNING) {
                AnalysisResult r = ErrorResults.forStatus(status);
                // Only these two statuses offer to open the download page; the user may decline,
                // and either way the run ends.
                if (status == ICMIZERStatus.NOT_INSTALLED || status == ICMIZERStatus.NOT_RUNNING) {
                    String message = status == ICMIZERStatus.NOT_INSTALLED ?
                            Translations.translate("handreplayer.icmizer.not.installed") :
                            Translations.translate("handreplayer.icmizer.not.running");
                    if (MessageDialogs.confirmQuestion(parent,
                            message + "<br>" + Translations.translate("handreplayer.icmizer.note") + "<br>",
                            Translations.translate("handreplayer.icmizer.url"),
                            Translations.translate("button.open.link"), Translations.translate("button.cancel"))) {
                        IcmizerBase.logWebLink();
                        BrowserUtil.open("https://www.icmizer.com/icmizer-sharkscope-desktop/?source=sc&product=both");
                    }
                    return;
                } else {
                    JOptionPane.showMessageDialog(parent, r.getMessage(), r.getTitle(), JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }

            try {
                // The tournament is identified to ICMIZER by its network and title, not by its id.
                AnalysisResult result = icmizerService.analyzeTournament(n, title);
                if (result != null) {
                    if (result.isWarning()) {
                        MessageDialogs.showWarning(parent, result.getMessage(), result.getTitle(), Translations.translate("button.ok"));
                    } else {
                        JOptionPane.showMessageDialog(parent, result.getMessage(), result.getTitle(), JOptionPane.ERROR_MESSAGE);
                    }
                } else {
                    // A null result gets a generic error dialog, and the loop still continues.
                    JOptionPane.showMessageDialog(parent, "ICIMIZER unknown error", "ICIMIZER unknown error", JOptionPane.ERROR_MESSAGE);
                }
            } catch (IOException ioe) {
                // The fixed text is the dialog body and the exception message is its title; only
                // IOException is caught here, so other exceptions leave actionPerformed.
                JOptionPane.showMessageDialog(parent, "ICIMIZER error", ioe.getMessage(), JOptionPane.ERROR_MESSAGE);
            }
        }
    }
}
