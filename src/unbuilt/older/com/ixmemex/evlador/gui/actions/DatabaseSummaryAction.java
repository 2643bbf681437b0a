/*
 * Shows one reused window with counts of hands played, split into ring games and tournaments and
 * into play money and cash, with totals. On each call every value label is reset to a placeholder.
 * Each label is then filled by its own worker, which runs a count as a medium-priority database
 * task and writes the formatted result back on the event thread. The frame and form are built on
 * the first call and kept in fields, and the method is synchronized so overlapping calls cannot
 * both build them.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.database.StatisticsQueries;
import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.database.TournamentQueries;
import com.ixmemex.evlador.gui.WindowUtils;
import com.ixmemex.evlador.gui.components.TitledFrame;
import com.ixmemex.evlador.gui.forms.DatabaseSummaryForm;
import com.ixmemex.evlador.model.ChipType;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.NumberFormats;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingWorker;

public class DatabaseSummaryAction extends AbstractAction {

    /**
     * Null until the first action. After that, the same frame and form are shown again with
     * refreshed labels and are not rebuilt.
     */
    private JFrame databaseSummaryFrame = null;
    private DatabaseSummaryForm summaryForm = null;

    public DatabaseSummaryAction() {
        super(Messages2.getMessage("menu.tools.databasesummary") + " (" +
                Messages2.getMessage("databasesummary.handsplayed") + ")");
    }

    @Override
    public synchronized void actionPerformed(ActionEvent e) {
        if (databaseSummaryFrame == null) {
            summaryForm = new DatabaseSummaryForm();

            String title = Messages2.getMessage("menu.tools.databasesummary") + " (" +
                    Messages2.getMessage("databasesummary.handsplayed") + ")";
            databaseSummaryFrame = new TitledFrame(title);
            databaseSummaryFrame.setContentPane(summaryForm.getPanel());
            databaseSummaryFrame.setResizable(false);
        }
        // The placeholders mark all nine values as pending. Each label is replaced on its own as
        // its worker finishes, so the figures can appear in any order.
        summaryForm.getRingPlayMoneyValue().setText("...");
        summaryForm.getRingCashValue().setText("...");
        summaryForm.getRingTotalValue().setText("...");
        summaryForm.getTournamentPlayMoneyValue().setText("...");
        summaryForm.getTournamentCashValue().setText("...");
        summaryForm.getTournamentTotalValue().setText("...");
        summaryForm.getTotalPlayMoneyValue().setText("...");
        summaryForm.getTotalCashValue().setText("...");
        summaryForm.getGrandTotalValue().setText("...");

        populateLabel(summaryForm.getRingPlayMoneyValue(),
                () -> StatisticsQueries.getInstance().countHandsByChipType(ChipType.PLAY_MONEY));

        populateLabel(summaryForm.getRingCashValue(),
                () -> StatisticsQueries.getInstance().countHandsByChipType(ChipType.CASH));

        populateLabel(summaryForm.getRingTotalValue(),
                () -> StatisticsQueries.getInstance().countRingGameHands());

        populateLabel(summaryForm.getTournamentPlayMoneyValue(),
                () -> TournamentQueries.countHeroHandsByChipType(ChipType.PLAY_MONEY));

        populateLabel(summaryForm.getTournamentCashValue(),
                () -> TournamentQueries.countHeroHandsByChipType(ChipType.CASH));

        populateLabel(summaryForm.getTournamentTotalValue(),
                TournamentQueries::countHeroHands);

        // Totals rerun both underlying counts in one task instead of reading the other labels,
        // which may not be filled yet. For example, 120 ring and 30 tournament play-money hands
        // give 150.
        populateLabel(summaryForm.getTotalPlayMoneyValue(),
                () -> StatisticsQueries.getInstance().countHandsByChipType(ChipType.PLAY_MONEY)
                        + TournamentQueries.countHeroHandsByChipType(ChipType.PLAY_MONEY));

        populateLabel(summaryForm.getTotalCashValue(),
                () -> StatisticsQueries.getInstance().countHandsByChipType(ChipType.CASH)
                        + TournamentQueries.countHeroHandsByChipType(ChipType.CASH));

        populateLabel(summaryForm.getGrandTotalValue(),
                () -> StatisticsQueries.getInstance().countRingGameHands()
                        + TournamentQueries.countHeroHands());

        WindowUtils.installCloseKeys(databaseSummaryFrame);
        WindowUtils.showCentered((Window) databaseSummaryFrame);
    }

    /**
     * Runs the callable on the database server and blocks the worker thread, not the event thread,
     * until the count arrives.
     */
    private void populateLabel(final JLabel label, final Callable<Integer> callable) {
        new SwingWorker<Integer, Object>() {
            @Override
            protected Integer doInBackground() throws InterruptedException, ExecutionException {
                return query();
            }

            protected Integer query() throws InterruptedException, ExecutionException {
                return DatabaseServer.getInstance().submit(callable, DatabaseTaskPriority.MEDIUM).get();
            }

            @Override
            protected void done() {
                try {
                    // done() runs on the event thread, so the label can be set and the frame
                    // repacked here; repacking after each value lets the window widen for longer
                    // numbers. A failed query surfaces as a RuntimeException thrown from done().
                    label.setText(NumberFormats.dashIntegerFormat().format(get()));
                    databaseSummaryFrame.pack();
                } catch (InterruptedException | ExecutionException e) {
                    throw new RuntimeException(e);
                }
            }
        }.execute();
    }

}
