/*
 * Runs the three database queries behind the session totals, each filtered to the current-session
 * date range and one chip type. Every method wraps its FutureTask as a Callable, queues it on the
 * shared DatabaseServer at medium priority and then blocks on get. Callers therefore wait on their
 * own thread until the server has run the task.
 */
package com.ixmemex.evlador.session;

import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.database.customformulas.PlayerQueries;
import com.ixmemex.evlador.database.tournament.TournamentQueries;
import com.ixmemex.evlador.filter.ChipTypeFilter;
import com.ixmemex.evlador.filter.DateRangeFilter;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.model.ChipType;
import com.ixmemex.evlador.model.DateRange;
import com.ixmemex.evlador.model.HandStatistics;
import com.ixmemex.evlador.model.tournaments.Snapshot;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.evlador.parser.model.TableType;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class SessionQueries {

    /** Aggregate ring-game stats for the current session. */
    public static HandStatistics queryRingGames(ChipType chipType) throws InterruptedException, ExecutionException {
        FutureTask<HandStatistics> futureTask = PlayerQueries.fetchPlayerStats(FilterSet.empty()
                .withCriterion(new DateRangeFilter(DateRange.CURRENT_SESSION))
                .withCriterion(new ChipTypeFilter(chipType)), TableType.RING_GAMES);
        DatabaseServer.getInstance().submit(Executors.callable(futureTask), DatabaseTaskPriority.MEDIUM);
        // A failure inside the query surfaces here as ExecutionException; an interrupt while
        // waiting throws InterruptedException.
        return futureTask.get();
    }

    /**
     * Same as queryRingGames, but over tournament tables.
     */
    public static HandStatistics queryTournaments(ChipType chipType) throws InterruptedException, ExecutionException {
        FutureTask<HandStatistics> futureTask = PlayerQueries.fetchPlayerStats(FilterSet.empty()
                .withCriterion(new DateRangeFilter(DateRange.CURRENT_SESSION))
                .withCriterion(new ChipTypeFilter(chipType)), TableType.TOURNAMENTS);
        DatabaseServer.getInstance().submit(Executors.callable(futureTask), DatabaseTaskPriority.MEDIUM);
        return futureTask.get();
    }

    /**
     * The result supplies the tournament count and the total in cents that SessionMonitor reads.
     */
    public static Snapshot queryTournamentSummary(ChipType chipType) throws InterruptedException, ExecutionException {
        final FutureTask<Snapshot> futureTask1 = TournamentQueries.fetchSummary(
                FilterSet.empty()
                        .withCriterion(new DateRangeFilter(DateRange.CURRENT_SESSION))
                        .withCriterion(new ChipTypeFilter(chipType)));
        // Executors.callable discards the task's return value; the result is read from the
        // FutureTask itself below.
        DatabaseServer.getInstance().submit(Executors.callable(futureTask1), DatabaseTaskPriority.MEDIUM);
        return futureTask1.get();
    }

}
