/*
 * Loads tournament winnings for a filter set off the event dispatch thread and hands the finished
 * chart data to a BankrollChartPanel2. The constructor submits the database query at once and, on
 * the event dispatch thread, registers the worker as the glass pane's cancel listener and takes a
 * glass pane lock. doInBackground waits for the query, turns the per-tournament amounts into a
 * running bankroll curve and adds a trendline. done releases the lock and listener, then shows the
 * chart and elapsed time, or reports the failure. A cancel from the glass pane stops both the
 * worker and the query.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.chart.BankrollData;
import com.ixmemex.evlador.chart.TrendLineCalculator;
import com.ixmemex.evlador.database.tournament.TournamentQueries;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.services.DatabaseTaskService;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.ExceptionUtil;
import com.ixmemex.evlador.util.ErrorReporter;
import com.evlador.db.errors.ChartException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * I have a number of signals that this task is finished:
 * <ul>
 * <li>I have chart data to display.
 * <li>The user cancelled it.
 * <li>There was an error.
 * </ul>
 */
public class BankrollChartWorker extends SwingWorker
        implements ActionListener {

    private final FutureTask<List<Integer>> winningsTask;
    private final BankrollChartPanel2 chartPanel;
    private final long startTime = System.currentTimeMillis();
    /**
     * Assigned inside the invokeLater block on the event dispatch thread and later passed back in
     * done to release the same lock.
     */
    private volatile ModalLockManager.Lock progressHandle;

    public BankrollChartWorker(final BankrollChartPanel2 chartPanel, FilterSet filterSet) {
        this.chartPanel = chartPanel;
        this.winningsTask = TournamentQueries.createTournamentWinningsTask(filterSet);

        // The query starts here rather than in doInBackground, which only blocks on
        // winningsTask.get() until the result is ready.
        DatabaseTaskService.getInstance().submitCallable(Executors.callable(winningsTask), DatabaseTaskPriority.MEDIUM);

        // register as cancel listener and take a progress handle
        SwingUtilities.invokeLater(() -> {
            Launcher.getInstance().getMainFrameController().addGlassPaneListener(BankrollChartWorker.this);
            progressHandle = Launcher.getInstance().getMainFrameController().beginGlassPaneLock();
        });
    }

    /**
     * The result is an x row of tournament indices and a y row of running totals divided by 100,
     * with the starting bankroll as point 0. Example: starting bankroll 1000 and winnings [500,
     * -200] give x = [0, 1, 2] and y = [10.0, 15.0, 13.0]; an empty collection gives the single
     * point (0, 10.0).
     */
    public static double[][] buildChartData(Collection<Integer> winnings, long startingBankroll) {
        double[][] data = new double[2][winnings.size() + 1];
        data[0][0] = 0.0;
        data[1][0] = startingBankroll / 100.0;
        // A long total, so adding many int amounts cannot overflow the way an int sum could.
        long runningWinnings = startingBankroll;
        int i = 1;
        for (int integer : winnings) {
            data[0][i] = i;
            runningWinnings += integer;
            data[1][i] = runningWinnings / 100.0;
            i++;
        }
        return data;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Cancelling only the worker would leave the database query running; cancelling both
        // interrupts the wait in computeChartData and stops the query task.
        cancel(true);
        winningsTask.cancel(true);
    }

    protected BankrollData computeChartData() throws InterruptedException, ExecutionException {
        List<Integer> winnings = winningsTask.get();
        double[][] data = buildChartData(winnings, Preferences.getInt(UserDefaults.STARTING_BANKROLL));
        double[][] trendline = new TrendLineCalculator().computeTrendLine(data);
        return new BankrollData(data, trendline);
    }

    @Override
    protected void done() {
        Launcher.getInstance().getMainFrameController().endGlassPaneLock(progressHandle);
        Launcher.getInstance().getMainFrameController().removeGlassPaneListener(this);

        // A cancelled run leaves the panel as it was and reports nothing.
        if (isCancelled()) {
            return;
        }

        try {
            // The raw SwingWorker type makes get() return Object, so the result of
            // computeChartData is cast back here.
            final BankrollData data = (BankrollData) get();
            chartPanel.setBankrollData(data);
            // Elapsed time is measured from construction, which includes the query wait; for
            // example 1234 ms shows as "1.23 seconds".
            chartPanel.setStatus(String.format("%1.2f seconds", (System.currentTimeMillis() - startTime) / 1000.0));
        } catch (InterruptedException ex) {
            // this will never happen--we only get if it we know there is a result coming
        } catch (ExecutionException ex) {
            // a ChartException is not reported to the user
            if (!(ex.getCause() instanceof ChartException)) {
                // Non-finite values get a translated error dialog; every other cause apart from
                // ChartException goes to the error reporter.
                if (ExceptionUtil.isNotFiniteException(ex)) {
                    MessageDialogs.showError(Launcher.getInstance().getMainFrame(), Translations.get("chart.infinite.error"), "", Translations.get("button.ok"));
                } else {
                    ErrorReporter.report(ex);
                }
            }
        }

        SwingUtilities.invokeLater(() -> {Launcher.getInstance().getMainFrameController().endGlassPaneLock(progressHandle);});
    }

    @Override
    protected Object doInBackground() throws InterruptedException, ExecutionException {
        return computeChartData();
    }
}
