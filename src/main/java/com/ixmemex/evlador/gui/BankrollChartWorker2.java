/*
 * Builds the combined bankroll chart off the Swing event thread while the main window's glass pane
 * is locked. The constructor queues, on the event thread, the glass-pane registration and lock.
 * doInBackground calls buildChart, which asks the database for the ring-game and tournament date
 * ranges, picks a chart domain from their union, queues one grouped query per kind and merges the
 * two results by period. done then releases the lock and listener, and either installs the chart
 * or routes the failure to a dialog or the error reporter. A glass-pane action calls
 * actionPerformed, which cancels the worker and both queued queries.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.chart.BankrollChartBuilder;
import com.ixmemex.evlador.chart.ChartDomain;
import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.database.PeriodStats;
import com.ixmemex.evlador.database.StatisticsQueries;
import com.ixmemex.evlador.database.TournamentPeriodSummary;
import com.ixmemex.evlador.database.TournamentQueries;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.model.TimeSeriesPoint;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.ErrorReporter;
import com.ixmemex.evlador.util.ExceptionUtil;
import com.evlador.db.errors.ChartException;
import com.evlador.parser.logger.Log;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import lombok.SneakyThrows;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.data.time.RegularTimePeriod;
import org.joda.time.DateTime;
import org.joda.time.Interval;

public class BankrollChartWorker2 extends SwingWorker implements ActionListener {

    private final FilterSet filter;
    /**
     * Kept in fields so actionPerformed can cancel the queries; they stay null until buildChart
     * has created them.
     */
    private FutureTask<List<PeriodStats>> firstFuture;
    private FutureTask<List<TournamentPeriodSummary>> secondFuture;
    private final ChartPanel chartPanel;
    /**
     * Written by the task the constructor queues on the event thread, so it is set some time after
     * construction rather than inside it.
     */
    private volatile ModalLockManager.Lock busyLock;

    public BankrollChartWorker2(ChartPanel chartPanel, FilterSet filter) {
        this.chartPanel = chartPanel;
        this.filter = filter;
        // Registration and locking go through invokeLater so they run on the event thread even
        // when the worker is created elsewhere.
        SwingUtilities.invokeLater(() -> {
            Launcher.getInstance().getMainFrameController().addGlassPaneListener(this);
            busyLock = Launcher.getInstance().getMainFrameController().beginGlassPaneLock();
        });
    }

    // merges both period-ordered series, combining entries that share the same period start
    private static List<TimeSeriesPoint> mergeSeries(List<PeriodStats> first, List<TournamentPeriodSummary> second) {
        // Both lists must already be ascending by period start. Each loop pass takes the earlier
        // head, or both heads when their starts are equal. Example: ring periods starting at 100
        // and 200 and tournament periods at 200 and 300 give a ring-only point at 100, a combined
        // point at 200 and a tournament-only point at 300.
        int i = 0;
        int j = 0;
        List<TimeSeriesPoint> results = new ArrayList<>();
        out:
        while (i < first.size() || j < second.size()) {
            // Once one list is used up, the rest of the other is copied across one point at a
            // time.
            if (i == first.size()) {
                results.add(toPointFromSecond(second.get(j++)));
                continue out;
            }

            if (j == second.size()) {
                results.add(toPointFromFirst(first.get(i++)));
                continue out;
            }

            long firstMillis = first.get(i).getPeriod().getFirstMillisecond();
            long secondMillis = second.get(j).getPeriod().getFirstMillisecond();
            if (firstMillis < secondMillis) {
                results.add(toPointFromFirst(first.get(i++)));
            } else if (secondMillis < firstMillis) {
                results.add(toPointFromSecond(second.get(j++)));
            } else {
                results.add(combinePoints(first.get(i++), second.get(j++)));
            }
        }
        return results;
    }

    private static TimeSeriesPoint toPointFromFirst(PeriodStats data) {
        RegularTimePeriod period = data.getPeriod();
        long count = data.getHandsPlayed();
        long amount = data.getTakeInCents();
        // The tournament count and amount are zero, and the total is the ring-game amount alone.
        return new TimeSeriesPoint(period, 0, 0, count, amount, amount);
    }

    private static TimeSeriesPoint toPointFromSecond(TournamentPeriodSummary summary) {
        RegularTimePeriod period = summary.getPeriod();
        long count = summary.getTournamentsPlayed();
        long amount = summary.getTakeInCents();
        // The ring-game count and amount are zero, and the total is the tournament amount alone.
        return new TimeSeriesPoint(period, count, amount, 0, 0, amount);
    }

    private static TimeSeriesPoint combinePoints(PeriodStats stats, TournamentPeriodSummary tps) {
        RegularTimePeriod period = stats.getPeriod();
        long count = stats.getHandsPlayed();
        long amount = stats.getTakeInCents();
        long tournamentCount = tps.getTournamentsPlayed();
        long tournamentAmount = tps.getTakeInCents();

        // The total is the sum of both takes, e.g. 1500 ring cents and -300 tournament cents give
        // 1200.
        return new TimeSeriesPoint(period, tournamentCount, tournamentAmount, count, amount, amount + tournamentAmount);
    }

    public void actionPerformed(ActionEvent e) {
        // cancel(true) interrupts the background thread, which may be blocked in one of the
        // future.get calls; the futures are cancelled as well so the database does not go on
        // running them.
        cancel(true);
        if (firstFuture != null) {
            firstFuture.cancel(true);
        }
        if (secondFuture != null) {
            secondFuture.cancel(true);
        }
    }

    /**
     * Lets the checked exceptions from submitAndWait and get escape without being declared, so
     * SwingWorker hands them to done wrapped in an ExecutionException.
     */
    @SneakyThrows
    protected JFreeChart buildChart() {
        // Both date ranges are fetched and awaited first, because the domain depends on the union
        // of the two ranges.
        ChartDomain chartDomain = chooseDomain(DatabaseServer.getInstance().submitAndWait(() -> StatisticsQueries.getInstance().findRingGameDateRange(filter)), DatabaseServer.getInstance().submitAndWait(() -> TournamentQueries.getDateRange(filter)));
        firstFuture = StatisticsQueries.getInstance().queryRingGameBankroll(filter, chartDomain);
        // Both queries are queued before either is awaited, so the second does not wait for the
        // first result.
        DatabaseServer.getInstance().enqueue(firstFuture, DatabaseTaskPriority.HIGH);
        secondFuture = TournamentQueries.groupByChartDomain(filter, chartDomain);
        DatabaseServer.getInstance().enqueue(secondFuture, DatabaseTaskPriority.HIGH);

        List<PeriodStats> first;
        List<TournamentPeriodSummary> second;
        try {
            first = firstFuture.get();
            second = secondFuture.get();
        } catch (InterruptedException e) {
            // The interrupt is logged and rethrown, so the worker still ends in failure rather
            // than with a partial chart.
            Log.error("Cannot create combined bankroll chart: " + e.getMessage());
            throw e;
        }

        List<TimeSeriesPoint> merged = mergeSeries(first, second);
        return new BankrollChartBuilder().createChart(chartDomain, first, second, merged);
    }

    /**
     * Takes the earliest start and the latest end of the two ranges and picks a bucket size from
     * the whole days between them. Example: ring games over days 0 to 10 and tournaments over days
     * 5 to 50 give a 50-day union, which is not below 35 but is below 200, so WEEK.
     */
    private ChartDomain chooseDomain(Interval firstInterval, Interval secondInterval) {
        DateTime start;
        if (firstInterval.getStart().isBefore(secondInterval.getStart())) {
            start = firstInterval.getStart();
        } else {
            start = secondInterval.getStart();
        }
        DateTime end;
        if (firstInterval.getEnd().isAfter(secondInterval.getEnd())) {
            end = firstInterval.getEnd();
        } else {
            end = secondInterval.getEnd();
        }
        Interval combinedInterval = new Interval(start, end);
        int days = combinedInterval.toDuration().toStandardDays().getDays();
        if (days < 35) {
            return ChartDomain.DAY;
        } else if (days < 200) {
            return ChartDomain.WEEK;
        } else {
            return ChartDomain.MONTH;
        }
    }

    protected void done() {
        // Runs on the event thread. The lock and listener are released before the cancellation
        // check so a cancelled run still unblocks the window.
        Launcher.getInstance().getMainFrameController().endGlassPaneLock(busyLock);
        Launcher.getInstance().getMainFrameController().removeGlassPaneListener(this);
        if (isCancelled()) {
            return;
        }
        try {
            chartPanel.setChart((JFreeChart) get());
        } catch (InterruptedException ignored) {
        } catch (ExecutionException e) {
            // A ChartException cause is dropped silently; a non-finite value gets a warning
            // dialog; anything else goes to the error reporter.
            if (e.getCause() instanceof ChartException) {
                // no dialog or report for data exceptions
            } else if (ExceptionUtil.isNotFiniteException(e)) {
                DialogUtils.showWarningDialog(Launcher.getInstance().getMainFrame(), Messages2.getMessage("chart.infinite.error"), "", Messages2.getMessage("button.ok"));
            } else {
                ErrorReporter.report(e);
            }
        }
        SwingUtilities.invokeLater(() -> Launcher.getInstance().getMainFrameController().endGlassPaneLock(busyLock));
    }

    protected Object doInBackground() {
        return buildChart();
    }

}
