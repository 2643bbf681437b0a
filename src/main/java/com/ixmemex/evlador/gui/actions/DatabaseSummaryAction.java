/*
 * Opens a window of hand and tournament counts whose numbers are filled in asynchronously. The
 * first call builds the frame and form, and they are kept in fields and reused afterwards. Each
 * call resets the nine labels to "..." and starts one SwingWorker per label. Each worker submits
 * its query to DatabaseTaskService at MEDIUM priority and waits for the result off the event
 * thread. In done() it writes the formatted number into its label and repacks the shared frame.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.gui.WindowHelper;
import com.ixmemex.evlador.gui.components.TitledFrame;
import com.ixmemex.evlador.gui.forms.DatabaseSummaryForm;
import com.ixmemex.evlador.database.tournament.TournamentQueries;
import com.ixmemex.evlador.model.ChipType;
import com.ixmemex.evlador.services.DatabaseQueryService;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.services.DatabaseTaskService;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.NumberFormats;

import java.awt.event.ActionEvent;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingWorker;

public class DatabaseSummaryAction extends AbstractAction {

    /**
     * Created together on the first action and never replaced; the workers' done() reads
     * summaryFrame, so it must be set before any worker runs.
     */
    private JFrame summaryFrame = null;
    private DatabaseSummaryForm summaryForm = null;

    public DatabaseSummaryAction() {
        super(Translations.get("menu.tools.databasesummary") + " (" + Translations.get("databasesummary.handsplayed") + ")");
    }

    /**
     * The lock makes the lazy creation of frame and form happen only once even if two calls
     * overlap.
     */
    synchronized public void actionPerformed(final ActionEvent actionEvent) {
        if (summaryFrame == null) {
            summaryForm = new DatabaseSummaryForm();
            final String title = Translations.get("menu.tools.databasesummary") + " (" + Translations.get("databasesummary.handsplayed") + ")";
            summaryFrame = new TitledFrame(title);
            summaryFrame.setContentPane(summaryForm.getMainPanel());
            summaryFrame.setResizable(false);
        }

        // Reopening the window would otherwise show the last run's numbers until the new queries
        // finish.
        summaryForm.getRingGamesPlayMoneyValue().setText("...");
        summaryForm.getRingGamesCashValue().setText("...");
        summaryForm.getRingGamesTotal().setText("...");
        summaryForm.getTournamentsPlayMoneyValue().setText("...");
        summaryForm.getTournamentsCashValue().setText("...");
        summaryForm.getTournamentsTotal().setText("...");
        summaryForm.getTotalPlayMoneyValue().setText("...");
        summaryForm.getTotalCashValue().setText("...");
        summaryForm.getGrandTotal().setText("...");

        // Each lambda is only stored here; it runs later on a task-service thread, not on the
        // event thread.
        setSummaryValue(summaryForm.getRingGamesPlayMoneyValue(), () -> DatabaseQueryService.getInstance().getChipTypeIndex(ChipType.PLAY_MONEY));
        setSummaryValue(summaryForm.getRingGamesCashValue(), () -> DatabaseQueryService.getInstance().getChipTypeIndex(ChipType.CASH));
        setSummaryValue(summaryForm.getRingGamesTotal(), () -> DatabaseQueryService.getInstance().getTournamentCount());
        setSummaryValue(summaryForm.getTournamentsPlayMoneyValue(), () -> TournamentQueries.countByChipType(ChipType.PLAY_MONEY));
        setSummaryValue(summaryForm.getTournamentsCashValue(), () -> TournamentQueries.countByChipType(ChipType.CASH));
        setSummaryValue(summaryForm.getTournamentsTotal(), () -> TournamentQueries.countAll());
        // The total rows run both source queries again rather than reusing the results above, so
        // each total costs two more queries inside one task.
        setSummaryValue(summaryForm.getTotalPlayMoneyValue(), () -> DatabaseQueryService.getInstance().getChipTypeIndex(ChipType.PLAY_MONEY) + TournamentQueries.countByChipType(ChipType.PLAY_MONEY));
        setSummaryValue(summaryForm.getTotalCashValue(), () -> DatabaseQueryService.getInstance().getChipTypeIndex(ChipType.CASH) + TournamentQueries.countByChipType(ChipType.CASH));
        setSummaryValue(summaryForm.getGrandTotal(), () -> DatabaseQueryService.getInstance().getTournamentCount() + TournamentQueries.countAll());

        // The frame is shown at once with placeholders, and each finished worker repacks it as its
        // number widens the label.
        WindowHelper.centerOnScreen(summaryFrame);
        WindowHelper.packAndShow(summaryFrame);

    }

    /**
     * Binds one label to one query: the Callable goes to the database task queue, and the result
     * lands in the label on the event thread.
     */
    private void setSummaryValue(final JLabel label, final Callable<Integer> value) {
        SwingWorker<Integer, Void> swingWorker = new SwingWorker<Integer, Void>() {
            @Override
            protected Integer doInBackground() throws InterruptedException, ExecutionException {
                return fetchValue();
            }

            private Integer fetchValue() throws InterruptedException, ExecutionException {
                // get() blocks only this worker's background thread until the queued database task
                // completes.
                return DatabaseTaskService.getInstance().submitCallable(value, DatabaseTaskPriority.MEDIUM).get();
            }

            // done() runs on the event thread after doInBackground ends, so get() here returns
            // without waiting.
            @Override
            protected void done() {
                try {
                    // If the query failed, get() throws before setText, the label keeps "...", and
                    // the exception is rethrown on the event thread.
                    label.setText(NumberFormats.integerDash().format(get()));
                    summaryFrame.pack();
                } catch (InterruptedException | ExecutionException e) {
                    throw new RuntimeException(e);
                }
            }
        };
        // The nine workers are scheduled independently, so labels can fill in any order.
        swingWorker.execute();
    }
}
