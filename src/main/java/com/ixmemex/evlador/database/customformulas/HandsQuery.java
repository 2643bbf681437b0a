/*
 * Wraps report queries as FutureTasks and chains follow-on steps onto them, so a caller can queue
 * one task that runs the query and then its step on the same thread. forFilter and createTask get
 * the stake-level and tournament-winnings queries from their query classes. then, thenApply and
 * withHands chain a step onto a query, load runs a query inline, and of, query and loadHands hand
 * the task back for the caller to queue. The row steps return what they receive, so a chain of
 * them leaves the query's rows as they were read.
 */
package com.ixmemex.evlador.database.customformulas;

import com.ixmemex.evlador.database.tournament.TournamentQueries;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.model.TimePeriod;
import com.ixmemex.evlador.statistics.DatedModelStatistic;
import com.evlador.parser.model.TableType;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.function.Function;

import org.jfree.data.time.RegularTimePeriod;

/**
 * Chains the report queries with the steps that follow them. A chained task runs the query on the
 * thread that runs the chained task, so it is queued once. The rows the database already groups
 * and totals per the filter are handed on as they are read.
 */
public final class HandsQuery {

    private HandsQuery() {
    }

    /** A task that runs the query, then the next step on its result. */
    public static <A, B> FutureTask<B> then(FutureTask<A> query, Function<? super A, ? extends B> next) {
        // The chained task owns the run. If the query is still new it runs here; if it already ran
        // or is running on another thread, run returns at once and get returns or waits for that
        // result.
        return new FutureTask<>(() -> {
            query.run();
            // A failed query makes get throw ExecutionException, and a cancelled one
            // CancellationException. Either fails the chained task in turn, so next is never
            // applied to a missing result.
            return next.apply(query.get());
        });
    }

    public static <A, B> FutureTask<B> thenApply(FutureTask<A> query, Function<? super A, ? extends B> next) {
        return then(query, next);
    }

    public static <A, B> FutureTask<B> withHands(FutureTask<A> query, Function<? super A, ? extends B> next) {
        return then(query, next);
    }

    /** Runs the query on this thread and returns its result. */
    public static <T> T load(FutureTask<T> query) throws InterruptedException, ExecutionException {
        // If another thread is already running the query, run returns at once and get blocks until
        // that run finishes, so the query body still runs only once.
        query.run();
        return query.get();
    }

    /** The query, to be queued by the caller. */
    public static <T> FutureTask<T> of(FutureTask<T> query) {
        // Returned as it is and not run, so nothing happens until the caller executes it.
        return query;
    }

    public static <T> FutureTask<T> query(FutureTask<T> query) {
        return query;
    }

    public static <T> FutureTask<T> loadHands(FutureTask<T> query) {
        return query;
    }

    /** The ring game statistics per stake level for the filter. */
    public static FutureTask<List<DatedModelStatistic>> forFilter(FilterSet filterSet) {
        return StakeLevelQueries.loadSummaries(filterSet);
    }

    /** The hero's winnings per tournament for the filter, for the tournament bankroll. */
    public static FutureTask<List<Integer>> createTask(FilterSet filterSet) {
        return TournamentQueries.createTournamentWinningsTask(filterSet);
    }

    // The steps below take rows the query has already filtered and grouped, and hand them on.

    public static <T> T prepare(T rows, FilterSet filterSet, TableType tableType) {
        // Returns the very object it was given; the filter and the table type do not change it.
        return rows;
    }

    public static <T> T summarise(T rows, FilterSet filterSet, TimePeriod timePeriod) {
        return rows;
    }

    public static <T> T prepareSnapshot(T snapshot, FilterSet filterSet) {
        return snapshot;
    }

    public static <T> T completeSnapshot(T snapshot, FilterSet filterSet) {
        return snapshot;
    }

    public static <T> T adjustSummaries(T summaries, FilterSet filterSet) {
        return summaries;
    }

    public static <T> T adjustStatistics(T statistics, FilterSet filterSet) {
        return statistics;
    }

    public static <T> T enrichWithHands(T rows, FilterSet filterSet, TableType tableType) {
        return rows;
    }

    /** The bankroll rows are read per period of the chart domain already. */
    public static <T> List<T> groupHandsByPeriod(List<T> rows, FilterSet filterSet, String groupingField,
                                                 Function<Integer, RegularTimePeriod> toPeriod) {
        return rows;
    }

    public static <T> List<T> groupTournamentsByPeriod(List<T> rows, FilterSet filterSet, String groupingField,
                                                       Function<Integer, RegularTimePeriod> toPeriod) {
        return rows;
    }

    public static <T> T enrichPositionsWithHands(T rows, FilterSet filterSet, TableType tableType) {
        return rows;
    }
}
