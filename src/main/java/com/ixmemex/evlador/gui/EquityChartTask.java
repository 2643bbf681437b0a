/*
 * Builds the data for an equity chart in the background and pushes it into an EquityChartPanel.
 * The constructor submits the per-hand query to the database server right away, and on the EDT it
 * locks the main frame's glass pane and listens to it. doInBackground blocks on that query, turns
 * the rows into four cumulative series and wraps them with the table type. done releases the lock
 * and listener, then either sets the chart and elapsed time or handles the failure. An action from
 * the glass pane cancels both the worker and the query.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.chart.AllInEquityData;
import com.ixmemex.evlador.database.HandQueries;
import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.database.TimeSpanCount;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.ErrorReporter;
import com.ixmemex.evlador.util.ExceptionUtil;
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

public class EquityChartTask extends SwingWorker implements ActionListener {

    private final FutureTask<List<TimeSpanCount>> task;
    private final EquityChartPanel view;
    private final TableType tableType;
    /**
     * Set on the EDT by the constructor's invokeLater callback and read in done; volatile keeps
     * the write visible across threads.
     */
    private volatile ModalLockManager.Lock busyLock;
    /**
     * Captured at construction, so the reported time includes waiting for the query, not only the
     * series math.
     */
    private final long startTimeMillis = System.currentTimeMillis();

    public EquityChartTask(EquityChartPanel view, FilterSet filter, TableType type) {
        this.view = view;
        this.tableType = type;
        task = HandQueries.getTakeByHand(filter, type);
        // The query starts here, before execute is called; doInBackground only waits for it
        // through task.get.
        DatabaseServer.getInstance().submit(Executors.callable(task), DatabaseTaskPriority.MEDIUM);
        SwingUtilities.invokeLater(() -> {
            Launcher.getInstance().getMainFrameController().addGlassPaneListener(this);
            busyLock = Launcher.getInstance().getMainFrameController().beginGlassPaneLock();
        });
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Both are cancelled: cancelling only the worker would leave the database query running.
        cancel(true);
        task.cancel(true);
    }

    protected AllInEquityData computeEquity() throws InterruptedException, ExecutionException {
        // Blocks the worker thread until the query finishes; a failed query surfaces as
        // ExecutionException and a cancelled one as CancellationException.
        List<TimeSpanCount> items = task.get();
        int startingBankroll = Preferences.getInt(UserDefaults.STARTING_BANKROLL);
        double[][] bankrollSeries = bankrollSeries(startingBankroll, items);
        double[][] bankrollWithFeesSeries = bankrollSeriesWithFees(startingBankroll, items);
        double[][] equitySeries = equitySeries(items);
        double[][] totalEquitySeries = totalEquitySeries(items);
        return new AllInEquityData(tableType, bankrollSeries, bankrollWithFeesSeries, equitySeries, totalEquitySeries);
    }

    private static double[][] bankrollSeriesWithFees(int startingBankroll, List<TimeSpanCount> items) {
        // Row 0 holds x values 0..n and row 1 the y values; index 0 is the starting point, so each
        // series has one more point than there are items.
        double[][] series = new double[2][items.size() + 1];
        series[0][0] = 0.0;
        // Amounts are summed as whole numbers in a long and divided by 100 only when stored, so
        // rounding never builds up across points.
        series[1][0] = startingBankroll / 100.0;
        int week = 1;
        long cumulativeAmount = startingBankroll;
        for (TimeSpanCount item : items) {
            series[0][week] = week;
            // Adds both start and end; e.g. starting bankroll 10000 and an item with start 500 and
            // end -20 gives 100.0, then 104.8.
            cumulativeAmount += item.getStart() + item.getEnd();
            series[1][week] = cumulativeAmount / 100.0;
            week++;
        }
        return series;
    }

    private static double[][] equitySeries(List<TimeSpanCount> items) {
        double[][] series = new double[2][items.size() + 1];
        series[0][0] = 0.0;
        series[1][0] = 0.0;
        int week = 1;
        double cumulativeEquity = 0.0;
        for (TimeSpanCount item : items) {
            series[0][week] = week;
            // Running sum of start over count; e.g. start 300 with count 3 adds 100.0. A zero
            // count gives an infinite or NaN value under double division.
            cumulativeEquity += item.getStart() / (double) item.getCount();
            series[1][week] = cumulativeEquity;
            week++;
        }
        return series;
    }

    private static double[][] totalEquitySeries(List<TimeSpanCount> items) {
        double[][] series = new double[2][items.size() + 1];
        series[0][0] = 0.0;
        series[1][0] = 0.0;
        int week = 1;
        double cumulativeEquity = 0.0;
        for (TimeSpanCount item : items) {
            series[0][week] = week;
            // Adds start and end per count; with start 300, end -60 and count 3 the step is 100.0
            // - 20.0 = 80.0.
            cumulativeEquity += item.getStart() / (double) item.getCount() + item.getEnd() / (double) item.getCount();
            series[1][week] = cumulativeEquity;
            week++;
        }
        return series;
    }

    private static double[][] bankrollSeries(int startingBankroll, List<TimeSpanCount> items) {
        double[][] series = new double[2][items.size() + 1];
        series[0][0] = 0.0;
        series[1][0] = startingBankroll / 100.0;
        int week = 1;
        long cumulativeAmount = startingBankroll;
        for (TimeSpanCount item : items) {
            series[0][week] = week;
            // Only start is added; e.g. bankroll 10000 then items with start 500 and -200 give y
            // values 100.0, 105.0, 103.0.
            cumulativeAmount += item.getStart();
            series[1][week] = cumulativeAmount / 100.0;
            week++;
        }
        return series;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void done() {
        // Lock and listener are released before the cancel check, so a cancelled run still unlocks
        // the glass pane.
        Launcher.getInstance().getMainFrameController().endGlassPaneLock(busyLock);
        Launcher.getInstance().getMainFrameController().removeGlassPaneListener(this);
        // get on a cancelled worker would throw CancellationException, so cancelled runs stop here
        // without touching the view.
        if (this.isCancelled()) return;
        try {
            AllInEquityData chartData = (AllInEquityData) get();
            view.setChartSettings(chartData);
            // Elapsed time since construction; e.g. 1534 ms is shown as 1.53 seconds.
            view.setStatusText(String.format("%1.2f seconds", (System.currentTimeMillis() - startTimeMillis) / 1000.0));
        } catch (InterruptedException ignore) {
        } catch (ExecutionException e) {
            // Failures caused by ChartException are dropped silently. Non-finite values get a
            // warning dialog, and everything else is reported.
            if (!ExceptionUtil.hasCauseOfType(e, ChartException.class)) {
                if (ExceptionUtil.isNotFiniteException(e)) {
                    DialogUtils.showWarningDialog(Launcher.getInstance().getMainFrame(), Messages2.getMessage("allinequitychart.infinite.error"), "", Messages2.getMessage("button.ok"));
                } else {
                    ErrorReporter.report(e);
                }
            }
        } catch (IllegalArgumentException e) {
            // Only messages that ExceptionUtil.containsFinite accepts get the warning dialog; any
            // other IllegalArgumentException ends here without one.
            if (ExceptionUtil.containsFinite(e.getMessage())) {
                DialogUtils.showWarningDialog(Launcher.getInstance().getMainFrame(), Messages2.getMessage("allinequitychart.infinite.error"), "", Messages2.getMessage("button.ok"));
            }
        }
        SwingUtilities.invokeLater(() -> Launcher.getInstance().getMainFrameController().endGlassPaneLock(busyLock));
    }

    @Override
    protected Object doInBackground() throws InterruptedException, ExecutionException {
        return computeEquity();
    }

}
