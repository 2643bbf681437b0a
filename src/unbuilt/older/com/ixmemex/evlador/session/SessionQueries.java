/*
 * Runs three blocking statistics queries for the current session, each filtered by chip type. Each
 * method builds a date-range and chip-type filter set, gets a FutureTask from a query class, and
 * submits it to the database server at medium priority. It then waits on the task from the calling
 * thread, so callers such as SessionMonitor's worker thread block until the result is ready.
 */
package com.ixmemex.evlador.session;

import com.ixmemex.evlador.database.PlayerQueries;
import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.database.PlayerStats;
import com.ixmemex.evlador.database.StatsRecord;
import com.ixmemex.evlador.database.TournamentQueries;
import com.ixmemex.evlador.filter.ChipTypeFilter;
import com.ixmemex.evlador.filter.DateRangeFilter;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.model.ChipType;
import com.ixmemex.evlador.model.DateRange;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.evlador.parser.model.TableType;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class SessionQueries {

    public static PlayerStats ringGameStats(ChipType chipType) throws InterruptedException, ExecutionException {
        FilterSet handFilterSet = FilterSet.create().
                withFilter(new DateRangeFilter(DateRange.CURRENT_SESSION)).
                withFilter(new ChipTypeFilter(chipType));

        // Summarizes the player's ring game hands in the current session.
        FutureTask<PlayerStats> task = PlayerQueries.queryPlayerHandSummary(handFilterSet, TableType.RING_GAMES);
        // Executors.callable wraps the task so it returns null; the real result is read from the
        // FutureTask itself.
        DatabaseServer.getInstance().submit(Executors.callable(task), DatabaseTaskPriority.MEDIUM);
        // Blocks until the task has run. A failure inside the query surfaces as
        // ExecutionException, and an interrupt while waiting surfaces as InterruptedException.
        return task.get();
    }

    public static PlayerStats tournamentStats(ChipType chipType) throws InterruptedException, ExecutionException {
        FilterSet handFilterSet = FilterSet.create().
                withFilter(new DateRangeFilter(DateRange.CURRENT_SESSION)).
                withFilter(new ChipTypeFilter(chipType));

        // Same as ringGameStats but for tournament tables.
        FutureTask<PlayerStats> task = PlayerQueries.queryPlayerHandSummary(handFilterSet, TableType.TOURNAMENTS);
        DatabaseServer.getInstance().submit(Executors.callable(task), DatabaseTaskPriority.MEDIUM);
        return task.get();
    }

    public static StatsRecord moneyStats(ChipType chipType) throws InterruptedException, ExecutionException {
        FilterSet tournamentFilterSet = FilterSet.create().
                withFilter(new DateRangeFilter(DateRange.CURRENT_SESSION)).
                withFilter(new ChipTypeFilter(chipType));

        // Summarizes tournaments in the session rather than hands; SessionMonitor reads the total
        // played and the wins from it.
        FutureTask<StatsRecord> task = TournamentQueries.summarize(tournamentFilterSet);
        DatabaseServer.getInstance().submit(Executors.callable(task), DatabaseTaskPriority.MEDIUM);
        return task.get();
    }

}
