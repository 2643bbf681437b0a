/*
 * Background worker that loads per-tournament takes and turns them into bankroll chart data for
 * BankrollChartPanel2. The constructor submits the database query at once at medium priority and,
 * on the event thread, registers the worker with the main frame controller and marks it busy.
 * doInBackground blocks on that query, builds the cumulative series and a linear trend, and done
 * passes the result to the panel. The worker also acts as an ActionListener, so a cancel control
 * can stop both the worker and the query.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.chart.ChartData;
import com.ixmemex.evlador.chart.LinearTrend;
import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.database.TournamentQueries;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.ErrorReporter;
import com.ixmemex.evlador.util.ExceptionUtil;
import com.evlador.database.core.DataException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

public class BankrollChartWorker extends SwingWorker implements ActionListener {

    private final FutureTask<List<Integer>> task;
    private final BankrollChartPanel2 chartPanel;
    /**
     * Set at construction, so the elapsed time shown in the summary includes time the query spent
     * waiting in the database queue.
     */
    private final long startTime = System.currentTimeMillis();

    public BankrollChartWorker(BankrollChartPanel2 chartPanel, FilterSet filterSet) {
        this.chartPanel = chartPanel;

        task = TournamentQueries.getTakeByTournament(filterSet);
        DatabaseServer.getInstance().submit(Executors.callable(task), DatabaseTaskPriority.MEDIUM);

        SwingUtilities.invokeLater(() -> {
            Launcher.getInstance().getMainFrameController().addWorker(BankrollChartWorker.this);
            Launcher.getInstance().getMainFrameController().setBusy(true);
        });
    }

    /**
     * Point 0 is the starting bankroll, and each later point adds one stake to the running total,
     * with values divided by 100. For example, a start of 1000 and stakes [500, -200] give x = 0,
     * 1, 2 and y = 10.0, 15.0, 13.0. A long accumulator is used so the running sum does not
     * overflow int.
     */
    private static double[][] buildSeries(Collection<Integer> stakes, long startingBankroll) {
        double[][] data = new double[2][stakes.size() + 1];
        data[0][0] = 0;
        data[1][0] = startingBankroll / 100.0;

        int i = 1;
        long bankroll = startingBankroll;
        for (Integer stake : stakes) {
            data[0][i] = i;
            bankroll += stake;
            data[1][i] = ((double) bankroll) / 100;
            i++;
        }

        return data;
    }

    /**
     * Both must be cancelled: cancelling only the worker would leave the database query running,
     * and cancelling only the query would leave doInBackground to fail.
     */
    public void actionPerformed(ActionEvent actionEvent) {
        cancel(true);
        task.cancel(true);
    }

    protected ChartData computeChartData() throws InterruptedException, ExecutionException {
        // task.get blocks this background thread until the database query completes.
        double[][] chartData = buildSeries(task.get(), Preferences.getInt(UserDefaults.STARTING_BANKROLL));
        double[][] trendData = new LinearTrend().trendEndpoints(chartData);
        return new ChartData(chartData, trendData);
    }

    /**
     * The busy state and the worker registration are cleared before the cancellation check, so a
     * cancelled run also stops showing as busy.
     */
    protected void done() {

        Launcher.getInstance().getMainFrameController().setBusy(false);
        Launcher.getInstance().getMainFrameController().removeWorker(BankrollChartWorker.this);

        if (isCancelled()) {
            return;
        }

        try {
            // The raw SwingWorker type makes get return Object, hence the cast.
            ChartData chartData = (ChartData) get();
            chartPanel.setChartData(chartData);
            chartPanel.setSummaryText(String.format("%1.2f seconds", (System.currentTimeMillis() - startTime) / 1000.0));

        } catch (InterruptedException e) {
            // do nothing
        } catch (ExecutionException e) {
            // A DataException cause is left silent, a non-finite value shows a warning dialog, and
            // any other failure goes to ErrorReporter.
            if (e.getCause() instanceof DataException) {
                // not reported
            } else if (ExceptionUtil.isNotFiniteException(e)) {
                DialogUtils.showWarningDialog(Launcher.getInstance().getMainFrame(),
                        Messages2.getMessage("chart.infinite.error"),
                        "",
                        Messages2.getMessage("button.ok"));
            } else {
                ErrorReporter.report(e);
            }
        }

        // Queues another busy reset on the event thread after the current events are handled.
        // Early returns on cancellation skip this line.
        SwingUtilities.invokeLater(() -> Launcher.getInstance().getMainFrameController().setBusy(false));
    }

    protected Object doInBackground() throws InterruptedException, ExecutionException {
        return computeChartData();
    }
}
