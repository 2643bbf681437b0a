/*
 * Keeps a macOS menu-bar status item showing current-session figures, chosen by the
 * STATUS_BAR_INFO preference. Work happens only on a Mac: the singleton constructor sets the
 * item's visibility from the preference and fills it once, and registerStatusBarListener then
 * refreshes it on each GUI event unless the preference is DONT_SHOW. A refresh picks one of three
 * Callable tasks and runs it on a private single-thread executor, where it blocks on database
 * queries. A callback then hands the resulting text to the synchronized setStatusText.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.database.PlayerQueries;
import com.ixmemex.evlador.database.PlayerStats;
import com.ixmemex.evlador.database.StatsRecord;
import com.ixmemex.evlador.database.TournamentQueries;
import com.ixmemex.evlador.filter.DateRangeFilter;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.jna.mac.NSStatusItemController;
import com.ixmemex.evlador.model.DateRange;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.StatusBarInfo;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.services.Services;
import com.ixmemex.evlador.sharkscope.SharkScopeService;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.ixmemex.evlador.util.NumberFormats;
import com.ixmemex.evlador.util.ThreadFactories;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.TableType;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.function.Consumer;

import org.apache.commons.lang3.SystemUtils;
import org.jetbrains.annotations.NotNull;

public class MacStatusBar {

    /**
     * Created when the class loads, so on a Mac the constructor's preference read and status-item
     * setup happen at that moment.
     */
    private static final MacStatusBar INSTANCE = new MacStatusBar();

    public static MacStatusBar getInstance() {
        return INSTANCE;
    }

    private MacStatusBar() {
        if (!SystemUtils.IS_OS_MAC) return;

        // Any stored value other than DONT_SHOW makes the item visible; a stored string that names
        // no constant makes valueOf throw.
        final boolean statusItemVisible = getStatusBarInfo() != StatusBarInfo.DONT_SHOW;
        NSStatusItemController.INSTANCE.setVisible(statusItemVisible);
        if (statusItemVisible) {
            updateStatusItem();
        }
    }

    private StatusBarInfo getStatusBarInfo() {
        return StatusBarInfo.valueOf(Preferences.getString(UserDefaults.STATUS_BAR_INFO));
    }

    public void registerStatusBarListener() {
        if (!SystemUtils.IS_OS_MAC) return;

        Log.info("Mac menu bar status info set to: " + getStatusBarInfo());
        // The Integer passed by the GUI is ignored. The preference is re-read on every event, so
        // switching to DONT_SHOW stops updates without removing the listener.
        Consumer<Integer> listener = integer -> {
            if (getStatusBarInfo() == StatusBarInfo.DONT_SHOW) {
                return;
            }
            updateStatusItem();
        };
        Services.getInstance().getGui().addListener(listener);
    }

    /**
     * With one thread, refreshes triggered by rapid GUI events run one after another in submission
     * order, never in parallel.
     */
    private final ExecutorService statusExecutor = Executors.newSingleThreadExecutor(ThreadFactories.create("Status Item Thread"));
    private final ListeningExecutorService listeningExecutor = MoreExecutors.listeningDecorator(statusExecutor);

    private void updateStatusItem() {
        final StatusBarInfo statusBarInfo = getStatusBarInfo();

        Callable<String> action = null;
        // Values without a case here, such as DONT_SHOW, leave action null, so nothing is
        // submitted.
        switch (statusBarInfo) {
            case SESSION_WINNINGS_HANDS_PLAYED:
                action = new SessionSummaryTask();
                break;

            case HANDS_PLAYED:
                action = new HandsPlayedTask();
                break;

            case TOURNAMENTS_PLAYED:
                action = new TournamentsPlayedTask();
                break;
        }

        if (action != null) {
            final ListenableFuture<String> future = listeningExecutor.submit(action);
            // The callback runs on the SharkScope service executor, not the status thread. A
            // failure in any query is only logged, and the item keeps its previous text.
            Futures.addCallback(future, new FutureCallback<String>() {
                @Override
                public void onSuccess(String statusText) {
                    setStatusText(statusText);
                }

                @Override
                public void onFailure(@NotNull Throwable ex) {
                    Log.warning("Unable to update status item", ex);
                }
            }, SharkScopeService.getInstance().getExecutor());
        }
    }

    /**
     * Synchronized so that texts delivered by callbacks on other threads reach the status item one
     * at a time.
     */
    private synchronized void setStatusText(String text) {
        NSStatusItemController.INSTANCE.setText(text);
    }

    /**
     * Each query helper follows the same pattern: build a FutureTask, submit it to the database
     * server at medium priority wrapped as a Callable, then block on get until it completes.
     * Failures surface as ExecutionException.
     */
    private Long queryRingGamesValue() throws InterruptedException, ExecutionException {
        final FutureTask<PlayerStats> query = PlayerQueries.queryPlayerHandSummary(queryFilter(), TableType.RING_GAMES);
        DatabaseServer.getInstance().submit(Executors.callable(query), DatabaseTaskPriority.MEDIUM);
        final PlayerStats playerStats = query.get();
        return playerStats.getMinId();
    }

    /**
     * A fresh filter limited to the current session is built for every query.
     */
    private FilterSet queryFilter() {
        return FilterSet.create().withFilter(new DateRangeFilter(DateRange.CURRENT_SESSION));
    }

    private Long queryRingGamesSessionAdjustment() throws InterruptedException, ExecutionException {
        final FutureTask<StatsRecord> query = TournamentQueries.summarize(queryFilter());
        DatabaseServer.getInstance().submit(Executors.callable(query), DatabaseTaskPriority.MEDIUM);
        final StatsRecord statsRecord = query.get();
        return statsRecord.getWins();
    }

    private int queryRingGamesHandCount() throws InterruptedException, ExecutionException {
        final FutureTask<PlayerStats> query = PlayerQueries.queryPlayerHandSummary(queryFilter(), TableType.RING_GAMES);
        DatabaseServer.getInstance().submit(Executors.callable(query), DatabaseTaskPriority.MEDIUM);
        final PlayerStats playerStats = query.get();
        return playerStats.getFactCount(HandPlayerFact.SAT_IN);
    }

    private int queryTournamentHandCount() throws InterruptedException, ExecutionException {
        final FutureTask<PlayerStats> query = PlayerQueries.queryPlayerHandSummary(queryFilter(), TableType.TOURNAMENTS);
        DatabaseServer.getInstance().submit(Executors.callable(query), DatabaseTaskPriority.MEDIUM);
        final PlayerStats playerStats = query.get();
        return playerStats.getFactCount(HandPlayerFact.SAT_IN);
    }

    private Long queryTournamentValue() throws InterruptedException, ExecutionException {
        final FutureTask<StatsRecord> query = TournamentQueries.summarize(queryFilter());
        DatabaseServer.getInstance().submit(Executors.callable(query), DatabaseTaskPriority.MEDIUM);
        final StatsRecord statsRecord = query.get();
        return statsRecord.getTotal();
    }

    /**
     * Showing the item also triggers an immediate refresh, so it does not display old text; hiding
     * it triggers no query.
     */
    public void setStatusItemVisible(boolean flag) {
        NSStatusItemController.INSTANCE.setVisible(flag);
        if (flag) {
            updateStatusItem();
        }
    }

    /**
     * Declared as a raw Callable; call returns the built String as Object, and the executor passes
     * it to the callback.
     */
    private class SessionSummaryTask implements Callable {

        public String buildSessionSummary() throws InterruptedException, ExecutionException {
            // The five queries run sequentially on the status thread, each blocking, so the
            // summary takes as long as all of them together.
            final long ringGamesValue = queryRingGamesValue();
            final long ringGamesSessionAdjustment = queryRingGamesSessionAdjustment();
            final long ringGamesTotal = ringGamesValue + ringGamesSessionAdjustment;
            final long handsPlayedCount = (long) (queryRingGamesHandCount() + queryTournamentHandCount());
            final long tournamentValue = queryTournamentValue();

            // Three fields joined by slashes. The ring-game total is divided by 100 before
            // currency formatting, so 12345 shows as 123.45 in that format. The hand count and the
            // tournament value go through the dash integer format.
            return NumberFormats.currencyFormat(false).format(ringGamesTotal / 100.0d)
                    + " / " + NumberFormats.dashIntegerFormat().format(handsPlayedCount)
                    + " / " + NumberFormats.dashIntegerFormat().format(tournamentValue);
        }

        @Override
        public Object call() throws InterruptedException, ExecutionException {
            return buildSessionSummary();
        }
    }

    private class HandsPlayedTask implements Callable {

        public String buildHandsPlayedText() throws InterruptedException, ExecutionException {
            // The same combined ring-game and tournament hand count as the session summary, shown
            // on its own.
            final long handsPlayedCount = (long) (queryRingGamesHandCount() + queryTournamentHandCount());

            return NumberFormats.dashIntegerFormat().format(handsPlayedCount);
        }

        @Override
        public Object call() throws InterruptedException, ExecutionException {
            return buildHandsPlayedText();
        }
    }

    private class TournamentsPlayedTask implements Callable {

        public String buildTournamentsPlayedText() throws InterruptedException, ExecutionException {
            // Shows only the total from the tournament summary query.
            final long tournamentValue = queryTournamentValue();

            return NumberFormats.dashIntegerFormat().format(tournamentValue);
        }

        @Override
        public Object call() throws InterruptedException, ExecutionException {
            return buildTournamentsPlayedText();
        }
    }
}
