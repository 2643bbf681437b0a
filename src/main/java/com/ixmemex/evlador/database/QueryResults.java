/*
 * Static steps that are chained onto query tasks for the tournament screens. map builds a task
 * that runs a query and then a function on its result. The to* methods return their argument
 * unchanged.
 */
package com.ixmemex.evlador.database;

import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.model.TimePeriod;

import java.util.concurrent.FutureTask;
import java.util.function.Function;

/**
 * The steps the tournament screens run on query results. The rows come from the database already
 * filtered and grouped, and are handed on as they are read.
 */
public final class QueryResults {

    private QueryResults() {
    }

    public static final class HandsQuery {
        private HandsQuery() {
        }

        /** A task that runs the query, then the next step on its result. */
        public static <A, B> FutureTask<B> map(FutureTask<A> query, Function<? super A, ? extends B> next) {
            // The name is fully qualified because the nested class here is also called HandsQuery,
            // so a short name would point at itself.
            return com.ixmemex.evlador.database.customformulas.HandsQuery.then(query, next);
        }

        public static <T> T toTournaments(T tournaments) {
            // Identity step: it returns its argument, so it can serve as the function passed to
            // map.
            return tournaments;
        }

        public static <T> T toTypeSummaries(T rows, FilterSet filterSet) {
            return rows;
        }

        public static <T> T toPeriodSummaries(T rows, FilterSet filterSet, TimePeriod timePeriod) {
            return rows;
        }
    }
}
