/*
 * Loads chart data in the background and hands it to a bankroll chart panel. The constructor
 * queues two database queries, one for game records and one for rake settings. It also locks the
 * main frame behind a glass pane, whose listener lets the user cancel. doInBackground waits for
 * both queries and builds two ChartData objects: one from game records and one from running totals
 * of rake-setting amounts. done then releases the lock and, unless cancelled, pushes both charts
 * and the elapsed time into the panel, or routes a failure to a dialog or the error reporter.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.chart.BankrollSeries;
import com.ixmemex.evlador.chart.ChartData;
import com.ixmemex.evlador.chart.TrendLineCalculator;
import com.ixmemex.evlador.database.customformulas.AnalysisRepository;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.model.ringgame.GameRecord;
import com.ixmemex.evlador.model.ringgame.RakeSetting;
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
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.function.ToDoubleFunction;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

public class ChartLoadingWorker extends SwingWorker
        implements ActionListener {

    private final BankrollChartPanel view;
    /**
     * Taken when the worker is constructed, so the time shown in done also includes the time the
     * queries spend queued, not only chart building.
     */
    private final long startTime = System.currentTimeMillis();
    private boolean forceReload = false;

    /**
     * Submitted to the database task service in the constructor; buildCharts blocks on it and
     * actionPerformed cancels it.
     */
    private final FutureTask<List<GameRecord>> sessionTask;
    private final FutureTask<List<RakeSetting>> resultsTask;
    /**
     * Set by buildCharts on the background thread and read in done only after get has returned
     * normally.
     */
    private ChartData bankrollChart = null;
    private ChartData rangeChart = null;
    /**
     * Volatile because it is assigned in an event-thread task queued by the constructor and read
     * later in done.
     */
    private volatile ModalLockManager.Lock mainFrameToken;

    public ChartLoadingWorker(BankrollChartPanel chartPanel, FilterSet filterSet, boolean forceReload_) {
        view = chartPanel;
        forceReload = forceReload_;
        sessionTask = AnalysisRepository.getGameRecords(filterSet);
        resultsTask = AnalysisRepository.getRakeSettings(filterSet);
        // Both queries are queued here at medium priority, before the worker itself runs.
        // Executors.callable wraps each FutureTask so the service receives a Callable, while
        // results are read back through the FutureTask itself.
        DatabaseTaskService.getInstance().submitCallable(Executors.callable(sessionTask), DatabaseTaskPriority.MEDIUM);
        DatabaseTaskService.getInstance().submitCallable(Executors.callable(resultsTask), DatabaseTaskPriority.MEDIUM);

        // Registering with the glass pane and taking its lock touch Swing state, so both steps are
        // deferred to the event thread.
        SwingUtilities.invokeLater(() -> {
            Launcher.getInstance().getMainFrameController().addGlassPaneListener(ChartLoadingWorker.this);
            mainFrameToken = Launcher.getInstance().getMainFrameController().beginGlassPaneLock();
        });
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // Fired through the glass pane listener. Cancelling the two query tasks as well as the
        // worker releases the get calls in buildCharts, which would otherwise wait for the queries
        // to finish.
        cancel(true);
        sessionTask.cancel(true);
        resultsTask.cancel(true);
    }

    @SuppressWarnings("WeakerAccess")
    protected Void buildCharts() throws InterruptedException, ExecutionException {
        // Blocks until each query finishes; a failed query surfaces as ExecutionException and a
        // cancelled one as CancellationException, ending the background computation.
        List<GameRecord> gameRecords = sessionTask.get();
        List<RakeSetting> rakeSettings = resultsTask.get();

        // build bankroll chart
        final int startingBankroll = Preferences.getInt(UserDefaults.STARTING_BANKROLL);
        final BankrollSeries series = BankrollSeries.create(gameRecords, startingBankroll);
        double[][] winningsData = series.getTotalWinnings();
        double[][] showdownData = series.getShowdownWinnings();
        double[][] nonShowdownData = series.getNonShowdownWinnings();
        double[][] trendData = new TrendLineCalculator().computeTrendLine(winningsData);
        bankrollChart = new ChartData(winningsData, showdownData, nonShowdownData, trendData);

        // The second chart starts at zero rather than the starting bankroll. Its three series are
        // running totals of all rake-setting amounts, of enabled settings only, and of disabled
        // settings only.
        winningsData = netSeries(rakeSettings, 0);
        showdownData = winSeries(rakeSettings, 0);
        nonShowdownData = lossSeries(rakeSettings, 0);
        trendData = new TrendLineCalculator().computeTrendLine(winningsData);
        rangeChart = new ChartData(winningsData, showdownData, nonShowdownData, trendData);

        return null;
    }

    private static double[][] netSeries(List<RakeSetting> rakeSettings, int startingBankroll) {
        return buildSeries(rakeSettings, RakeSetting::getAmount, startingBankroll);
    }

    private static double[][] winSeries(List<RakeSetting> rakeSettings, int startingBankroll) {
        return buildSeries(rakeSettings, r -> r.isEnabled() ? r.getAmount() : 0.0, startingBankroll);
    }

    private static double[][] lossSeries(List<RakeSetting> rakeSettings, int startingBankroll) {
        return buildSeries(rakeSettings, r -> !r.isEnabled() ? r.getAmount() : 0.0, startingBankroll);
    }

    /**
     * Builds a two-row series: row 0 holds the x positions 0 to n, and row 1 holds the running
     * total, led by an extra point at (0, startingBankroll). For amounts 5 and -2 starting from
     * zero, row 0 is [0, 1, 2] and row 1 is [0, 5, 3]. An empty list yields only the starting
     * point.
     */
    private static double[][] buildSeries(List<RakeSetting> rakeSettings, ToDoubleFunction<RakeSetting> amountFn, int startingBankroll) {
        double[][] data = new double[2][rakeSettings.size() + 1];
        data[0][0] = 0;
        data[1][0] = startingBankroll;
        int i = 1;
        double lastData = startingBankroll;

        for (RakeSetting rakeSetting : rakeSettings) {
            data[0][i] = i;
            lastData += amountFn.applyAsDouble(rakeSetting);
            data[1][i] = lastData;
            ++i;
        }

        return data;
    }

    @Override
    protected void done() {
        // Lock and listener are released before the cancellation check, so a cancelled load still
        // unlocks the frame.
        Launcher.getInstance().getMainFrameController().endGlassPaneLock(mainFrameToken);
        Launcher.getInstance().getMainFrameController().removeGlassPaneListener(this);

        if (isCancelled()) {
            return;
        }

        try {
            get();
            view.setSeries(bankrollChart);
            view.setBbsSeries(rangeChart);
            // Elapsed milliseconds are shown as seconds with two decimals, so 1534 ms reads as
            // 1.53 seconds.
            view.setStatus(String.format("%1.2f seconds", ((System.currentTimeMillis() - startTime) / 1000.0)));
            view.refresh();
        } catch (InterruptedException ignore) {
        } catch (ExecutionException error) {
            // Failures caused by ChartException are dropped without a message. Non-finite number
            // errors get a translated dialog, and every other failure goes to the error reporter.
            if (!ExceptionUtil.hasCauseOfType(error, ChartException.class)) {
                if (ExceptionUtil.isNotFiniteException(error)) {
                    MessageDialogs.showError(Launcher.getInstance().getMainFrame(),
                            Translations.translate("chart.infinite.error"), "", Translations.translate("button.ok"));
                } else {
                    ErrorReporter.report(error);
                }
            }
        }
        SwingUtilities.invokeLater(() -> {
            Launcher.getInstance().getMainFrameController().endGlassPaneLock(mainFrameToken);
        });
    }

    @Override
    protected Object doInBackground() throws InterruptedException, ExecutionException {
        return buildCharts();
    }
}
