/*
 * Builds the combined bankroll and tournament chart off the event thread and installs it in the
 * given panel. The constructor posts to the event thread the glass-pane listener registration and
 * taking the glass-pane lock; a glass-pane action reaches actionPerformed, which cancels the
 * worker and both database queries. doInBackground runs buildChart, which picks one date domain,
 * queues both queries at high priority and waits for both. done releases the lock, removes the
 * listener and, unless cancelled, sets the chart or handles the failure.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.chart.BankrollChartFactory;
import com.ixmemex.evlador.chart.ChartDataMerger;
import com.ixmemex.evlador.chart.ChartDomain;
import com.ixmemex.evlador.database.HandStatisticsQuery;
import com.ixmemex.evlador.database.tournament.TournamentQueries;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.model.ringgame.PeriodStats;
import com.ixmemex.evlador.model.tournaments.TournamentPeriodStats;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.services.DatabaseTaskService;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.ExceptionUtil;
import com.ixmemex.evlador.util.ErrorReporter;
import com.evlador.db.errors.ChartException;
import com.evlador.parser.logger.Log;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import lombok.SneakyThrows;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;

public class ChartWorker extends SwingWorker implements ActionListener {
   /**
    * Volatile because it is written in a task posted to the event thread from the constructor and
    * read later in done.
    */
   private volatile ModalLockManager.Lock frameState;

    private final FilterSet filter;
    /**
     * Kept in fields so actionPerformed, on the event thread, can cancel the queries while
     * buildChart is blocked on them.
     */
    private FutureTask<List<PeriodStats>> bankrollTask;
    private FutureTask<List<TournamentPeriodStats>> tournamentTask;
    private final ChartPanel chartPanel;

    public ChartWorker(ChartPanel chartPanel, FilterSet filter) {
        this.chartPanel = chartPanel;
        this.filter = filter;
      SwingUtilities.invokeLater(() -> {
         Launcher.getInstance().getMainFrameController().addGlassPaneListener(this);
         frameState = Launcher.getInstance().getMainFrameController().beginGlassPaneLock();
      });
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        // cancel(true) interrupts the background thread and so breaks the get() wait in
        // buildChart; cancelling the two tasks as well reaches the database work itself.
        this.cancel(true);
        // Either task may still be null if the action fires before buildChart has created it.
        if (bankrollTask != null) {
            bankrollTask.cancel(true);
        }
        if (tournamentTask != null) {
            tournamentTask.cancel(true);
        }
    }

    /**
     * SneakyThrows lets the checked exceptions from get() leave without a throws clause;
     * SwingWorker hands whatever doInBackground throws to done wrapped in an ExecutionException.
     */
    @SneakyThrows
    protected JFreeChart buildChart() {
        // Both played-interval lookups run synchronously through the task service, and
        // chooseDomain reduces them to the single domain that both queries below are built
        // against.
        ChartDomain domain = ChartDataMerger.chooseDomain(
                DatabaseTaskService.getInstance().runCallable(() -> HandStatisticsQuery.getInstance().findPlayedInterval(filter)),
                DatabaseTaskService.getInstance().runCallable(() -> TournamentQueries.findPlayedInterval(filter)));

        bankrollTask = HandStatisticsQuery.getInstance().queryBankrollByDate(filter, domain);
        DatabaseTaskService.getInstance().submitTask(bankrollTask, DatabaseTaskPriority.HIGH);

        tournamentTask = TournamentQueries.queryResultsByDate(filter, domain);
        DatabaseTaskService.getInstance().submitTask(tournamentTask, DatabaseTaskPriority.HIGH);

        List<PeriodStats> bankroll;
        List<TournamentPeriodStats> tournamentEntries;
        try {
            // Blocks until both results are in; both tasks are already queued, so waiting on the
            // bankroll first does not hold back the tournament query.
            bankroll = bankrollTask.get();
            tournamentEntries = tournamentTask.get();
        } catch (InterruptedException e) {
            Log.error("Cannot create combined bankroll chart: " + e.getMessage());
            throw e;
        }

        // The factory gets the two separate result lists as well as the merged list built from
        // them.
        List entries = ChartDataMerger.mergeEntries(bankroll, tournamentEntries);
        BankrollChartFactory factory = new BankrollChartFactory();
        return factory.createCombinedChart(domain, bankroll, tournamentEntries, entries);
    }

    @Override
    protected void done() {
        Launcher.getInstance().getMainFrameController().endGlassPaneLock(frameState);
        Launcher.getInstance().getMainFrameController().removeGlassPaneListener(this);
        // A cancelled worker has no result and get() would throw CancellationException, so it
        // returns once the lock and listener are released.
        if (isCancelled()) {
            return;
        }
        try {
            chartPanel.setChart((JFreeChart) get());
        } catch (InterruptedException e) {
            // ignored
        } catch (ExecutionException thrown) {
            // Failures caused by ChartException are dropped silently; a non-finite-number failure
            // shows a translated message, and any other cause goes to the error reporter.
            if (!(thrown.getCause() instanceof ChartException)) {
                if (ExceptionUtil.isNotFiniteException(thrown)) {
                    MessageDialogs.showMessage(Launcher.getInstance().getMainFrame(),
                            Translations.get("chart.infinite.error"), "", Translations.get("button.ok"));
                } else {
                    ErrorReporter.report(thrown);
                }
            }
        }
      SwingUtilities.invokeLater(() -> Launcher.getInstance().getMainFrameController().endGlassPaneLock(frameState));
    }

    /**
     * Runs on SwingWorker's background thread; the chart returned here is what get() yields in
     * done.
     */
    @Override
    protected Object doInBackground() {
        return buildChart();
    }
}
