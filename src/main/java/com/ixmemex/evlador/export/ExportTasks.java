package com.ixmemex.evlador.export;

import com.ixmemex.evlador.database.HandStatisticsQuery;
import com.ixmemex.evlador.database.tournament.TournamentQueries;
import com.ixmemex.evlador.filter.FilterSet;
import com.evlador.parser.model.TableType;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/** Stateless factories for export-related database tasks. */
public final class ExportTasks {

    private ExportTasks() {
    }

    /** Counts all hands. */
    public static Callable<Integer> handCountTask() {
        // Looks up the singleton when the task runs, not when the factory is called.
        return () -> HandStatisticsQuery.getInstance().countHands();
    }

    /** Counts all tournaments. */
    public static Callable<Integer> tournamentCountTask() {
        return TournamentQueries::countTournaments;
    }

    /** Counts ring game hero hands. */
    public static Callable<Integer> summaryCountTask() {
        return () -> HandStatisticsQuery.getInstance().countRingGameHeroHands();
    }

    /** Counts hands seen for the given filter and table type. */
    public static FutureTask<Long> exportTask(FilterSet filter, TableType tableType) {
        // Passes null as the third argument; the returned task is not started here, so the caller
        // must run or submit it.
        return HandStatisticsQuery.countHandsSeen(filter, tableType, null);
    }
}
