/*
 * Loads all-in hands on the database task service and turns them into AllInEquityData for a chart
 * panel. The constructor submits the hand query at medium priority right away. Once executed,
 * doInBackground blocks on that task, so the worker's thread waits for the database thread. Until
 * then the main frame's glass pane is locked, and an action from it cancels both the worker and
 * the query. done() releases the lock and stops listening. It then hands the data and the elapsed
 * time to the panel, or sends failures to a dialog or the error reporter.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.chart.AllInEquityData;
import com.ixmemex.evlador.database.customformulas.AnalysisRepository;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.model.HandRecord;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.services.DatabaseTaskService;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.ExceptionUtil;
import com.ixmemex.evlador.util.ErrorReporter;
import com.evlador.db.errors.ChartException;
import com.evlador.parser.model.TableType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

public class AllInEquityWorker extends SwingWorker implements ActionListener {

    /**
     * Written on the event dispatch thread by the lambda in the constructor, and read in done().
     */
    private volatile ModalLockManager.Lock progressHandle;

    private final FutureTask<List<HandRecord>> task;
    private final AllInEquityChart panel;
    private final TableType tableType;
    /**
     * Taken at construction, so the reported time includes waiting in the database queue.
     */
    private final long startTime = System.currentTimeMillis();

    public AllInEquityWorker(final AllInEquityChart panel, final FilterSet filterSet, final TableType tableType) {
        this.panel = panel;
        this.tableType = tableType;
        task = AnalysisRepository.createAllInHandsTask(filterSet, tableType);
        // Executors.callable wraps the FutureTask, and its own result is null, so the hands are
        // read through task.get instead.
        DatabaseTaskService.getInstance().submitCallable(Executors.callable(task), DatabaseTaskPriority.MEDIUM);

        // Glass pane registration and locking are posted to the event dispatch thread.
        SwingUtilities.invokeLater(() -> {
            Launcher.getInstance().getMainFrameController().addGlassPaneListener(this);
            progressHandle = Launcher.getInstance().getMainFrameController().beginGlassPaneLock();
        });
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        // Cancelling the worker interrupts the thread blocked in task.get, and cancelling the task
        // stops the database query itself.
        cancel(true);
        task.cancel(true);
    }

    protected AllInEquityData computeChart() throws InterruptedException, ExecutionException {
        // Blocks until the query finishes; a failed query surfaces as ExecutionException.
        final List<HandRecord> hands = task.get();
        final int startingBankroll = Preferences.getInt(UserDefaults.STARTING_BANKROLL);
        return new AllInEquityData(tableType, startingBankroll, hands);
    }

    @Override
    protected void done() {
        Launcher.getInstance().getMainFrameController().endGlassPaneLock(progressHandle);
        Launcher.getInstance().getMainFrameController().removeGlassPaneListener(this);

        // A cancelled worker has no result, so the panel is left as it was.
        if (isCancelled()) {
            return;
        }

        try {
            // The cast is needed because the raw SwingWorker returns Object.
            final AllInEquityData data = (AllInEquityData) get();
            panel.setChartData(data);
            // Milliseconds become seconds with two decimals; for example, 1234 ms gives "1.23
            // seconds".
            panel.setStatus(String.format("%1.2f seconds", (double) (System.currentTimeMillis() - startTime) / 1000.0));
        } catch (InterruptedException ignored) {
        } catch (ExecutionException e) {
            // Failures caused by ChartException are dropped silently. Non-finite failures show the
            // translated dialog, and all others are reported.
            if (!ExceptionUtil.hasCauseOfType(e, ChartException.class)) {
                if (ExceptionUtil.isNotFiniteException(e)) {
                    MessageDialogs.showError(Launcher.getInstance().getMainFrame(),
                            Translations.translate("allinequitychart.infinite.error"),
                            "",
                            Translations.translate("button.ok"));
                } else {
                    ErrorReporter.report(e);
                }
            }
        } catch (IllegalArgumentException e) {
            // Only messages that pass containsFinite show the dialog; other
            // IllegalArgumentExceptions produce no message.
            if (ExceptionUtil.containsFinite(e.getMessage())) {
                MessageDialogs.showError(Launcher.getInstance().getMainFrame(),
                        Translations.translate("allinequitychart.infinite.error"),
                        "",
                        Translations.translate("button.ok"));
            }
        }

        SwingUtilities.invokeLater(() -> Launcher.getInstance().getMainFrameController().endGlassPaneLock(progressHandle));
    }

    @Override
    protected Object doInBackground() throws InterruptedException, ExecutionException {
        return computeChart();
    }
}
