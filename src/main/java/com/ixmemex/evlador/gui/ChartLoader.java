/*
 * Builds two bankroll charts in the background, one in money and one in big blinds, from two
 * database queries that the constructor submits at medium priority. The constructor also registers
 * this worker as a glass pane listener and takes a glass pane lock on the event thread, so the
 * glass pane's action can cancel everything through actionPerformed. doInBackground waits for both
 * query results and turns them into cumulative balance, winnings, losses and trend series. done
 * then releases the lock and listener, and either pushes both charts and the elapsed time into the
 * panel or shows or reports the failure.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.chart.LinearTrend;
import com.ixmemex.evlador.chart.ChartData;
import com.ixmemex.evlador.database.DoubleFlag;
import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.database.HandQueries;
import com.ixmemex.evlador.database.LongFlag;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.ErrorReporter;
import com.ixmemex.evlador.util.ExceptionUtil;
import com.evlador.db.errors.ChartException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.function.ToDoubleFunction;
import java.util.function.ToLongFunction;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

public class ChartLoader extends SwingWorker implements ActionListener {

    /**
     * Each result entry is one hand's value in hundredths plus a flag, and the flag decides
     * whether that value counts toward the winnings line or the losses line.
     */
    private final FutureTask<List<LongFlag>> handTask;
    private final FutureTask<List<DoubleFlag>> statsTask;
    private final BankrollChartPanel chartView;
    /**
     * Captured at construction, so the status time includes waiting for the queries and not just
     * the series building.
     */
    private final long startTime = System.currentTimeMillis();
    private boolean includeAll = false;
    private ChartData bankrollChart = null;
    private ChartData statsChart = null;
    /**
     * Assigned by the constructor's event-thread task and read by done, which also runs on the
     * event thread.
     */
    private volatile ModalLockManager.Lock busyLock;

    public ChartLoader(BankrollChartPanel chartView, FilterSet filter, boolean includeAll) {
        this.chartView = chartView;
        this.includeAll = includeAll;

        handTask = HandQueries.getRingGameBankrollData(filter);
        statsTask = HandQueries.getRingGameBankrollDataInBigBlinds(filter);

        // Executors.callable lets the database server run the FutureTask. Its result is collected
        // later through handTask.get().
        DatabaseServer.getInstance().submit(Executors.callable(handTask), DatabaseTaskPriority.MEDIUM);
        DatabaseServer.getInstance().submit(Executors.callable(statsTask), DatabaseTaskPriority.MEDIUM);

        SwingUtilities.invokeLater(() -> {
            Launcher.getInstance().getMainFrameController().addGlassPaneListener(ChartLoader.this);
            busyLock = Launcher.getInstance().getMainFrameController().beginGlassPaneLock();
        });
    }

    /**
     * Fired by the glass pane while it is locked. It interrupts the worker and cancels both
     * queries, so a blocked get in computeCharts stops waiting.
     */
    public void actionPerformed(ActionEvent e) {
        cancel(true);
        handTask.cancel(true);
        statsTask.cancel(true);
    }

    /**
     * Blocks on the money query first and then the big-blind query. Any failure or cancellation
     * propagates out and reaches done through get.
     */
    protected Void computeCharts() throws InterruptedException, ExecutionException {
        final List<LongFlag> bankrollData = handTask.get();

        final List<DoubleFlag> statsData = statsTask.get();

        // The preference is in the same hundredths as the query values. The big-blind chart below
        // starts from 0 instead.
        int startingBankroll = Preferences.getInt(UserDefaults.STARTING_BANKROLL);

        double[][] bankrollSeries = bankrollSeries(bankrollData, startingBankroll);
        double[][] winnings = winningsSeries(bankrollData, startingBankroll);
        double[][] losses = lossesSeries(bankrollData, startingBankroll);
        // The trend is fitted to the combined series only, not to the separate winnings or losses
        // lines.
        double[][] trend = new LinearTrend().trendEndpoints(bankrollSeries);
        bankrollChart = new ChartData(bankrollSeries, winnings, losses, trend);

        double[][] statsSeries = bankrollSeriesDouble(statsData, 0);
        double[][] statsWinnings = winningsSeriesDouble(statsData, 0);
        double[][] statsLosses = lossesSeriesDouble(statsData, 0);
        double[][] statsTrend = new LinearTrend().trendEndpoints(statsSeries);
        statsChart = new ChartData(statsSeries, statsWinnings, statsLosses, statsTrend);

        return null;
    }

    private static double[][] bankrollSeries(List<LongFlag> bankrollData, int startingBalance) {
        return seriesLong(bankrollData, LongFlag::getValue, startingBalance);
    }

    /**
     * Flagged values add to the balance and unflagged ones add nothing, yet the line still starts
     * at the starting balance. For a start of 1000 and values +500 (flagged) and -200 (unflagged),
     * winnings give 10.00, 15.00, 15.00 and losses give 10.00, 10.00, 8.00.
     */
    private static double[][] winningsSeries(List<LongFlag> bankrollData, int startingBalance) {
        return seriesLong(bankrollData, flag -> (flag.isFlag() ? flag.getValue() : 0), startingBalance);
    }

    private static double[][] lossesSeries(List<LongFlag> bankrollData, int startingBalance) {
        return seriesLong(bankrollData, flag -> (flag.isFlag() ? 0 : flag.getValue()), startingBalance);
    }

    private static double[][] bankrollSeriesDouble(List<DoubleFlag> bankrollData, int startingBalance) {
        return seriesDouble(bankrollData, DoubleFlag::getValue, startingBalance);
    }

    private static double[][] winningsSeriesDouble(List<DoubleFlag> bankrollData, int startingBalance) {
        return seriesDouble(bankrollData, flag -> (flag.isFlag() ? flag.getValue() : 0), startingBalance);
    }

    private static double[][] lossesSeriesDouble(List<DoubleFlag> bankrollData, int startingBalance) {
        return seriesDouble(bankrollData, flag -> (flag.isFlag() ? 0 : flag.getValue()), startingBalance);
    }

    /**
     * Row 0 holds x (the hand index) and row 1 holds the running balance. An extra point at x = 0
     * holds the starting balance, so an empty list still yields one point.
     */
    private static double[][] seriesLong(List<LongFlag> bankrollData,
                                         ToLongFunction<LongFlag> valueFn,
                                         int startingBalance) {
        double[][] series = new double[2][bankrollData.size() + 1];

        // start point
        series[0][0] = 0;
        series[1][0] = startingBalance / 100.;

        int i = 1;
        // The total is summed as a long and divided by 100 only when stored, so rounding never
        // builds up across many hands.
        long balance = startingBalance;
        for (LongFlag datum : bankrollData) {
            series[0][i] = i;
            balance += valueFn.applyAsLong(datum);
            series[1][i] = balance / 100.;
            i++;
        }
        return series;
    }

    /**
     * Same layout as seriesLong, but the big-blind values are summed as doubles and stored without
     * scaling.
     */
    private static double[][] seriesDouble(List<DoubleFlag> bankrollData, ToDoubleFunction<DoubleFlag> valueFn, int startingBalance) {
        double[][] series = new double[2][bankrollData.size() + 1];

        // start point
        series[0][0] = 0;
        series[1][0] = startingBalance;

        int i = 1;
        double balance = startingBalance;
        for (DoubleFlag datum : bankrollData) {
            series[0][i] = i;
            balance += valueFn.applyAsDouble(datum);
            series[1][i] = balance;
            i++;
        }

        return series;
    }

    /**
     * Runs on the event thread after the background work ends or is cancelled. The lock and the
     * listener are released first, so the UI is unlocked on every path.
     */
    protected void done() {
        Launcher.getInstance().getMainFrameController().endGlassPaneLock(busyLock);
        Launcher.getInstance().getMainFrameController().removeGlassPaneListener(this);

        if (isCancelled()) {
            return;
        }

        try {
            get();
            chartView.setSeries(bankrollChart);
            chartView.setBbsSeries(statsChart);
            // For example, 1234 ms elapsed shows as "1.23 seconds".
            chartView.setStatus(String.format("%1.2f seconds", (System.currentTimeMillis() - startTime) / 1000.));
            chartView.refresh();
        } catch (InterruptedException e) {
        } catch (ExecutionException e) {
            // A failure caused by a ChartException is dropped silently. A non-finite number gets a
            // warning dialog, and anything else goes to the error reporter.
            if (!ExceptionUtil.hasCauseOfType(e, ChartException.class)) {
                if (ExceptionUtil.isNotFiniteException(e)) {
                    DialogUtils.showWarningDialog(
                            Launcher.getInstance().getMainFrame(),
                            Messages2.getMessage("chart.infinite.error"), "",
                            Messages2.getMessage("button.ok"));
                } else {
                    ErrorReporter.report(e);
                }
            }
        }

        SwingUtilities.invokeLater(() -> Launcher.getInstance().getMainFrameController().endGlassPaneLock(busyLock));
    }

    @Override
    protected Object doInBackground() throws InterruptedException, ExecutionException {
        return computeCharts();
    }
}
