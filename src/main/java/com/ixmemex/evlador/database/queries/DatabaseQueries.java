/*
 * Pass-through steps on the tournament table page's query path: each method returns its argument
 * unchanged.
 */
package com.ixmemex.evlador.database.queries;

import java.util.concurrent.FutureTask;

/**
 * The steps the tournament table page runs on its query results. The rows come from the database
 * complete and are handed on as they are read.
 */
public final class DatabaseQueries {

    private DatabaseQueries() {
    }

    public static <T> T enrich(T rows) {
        // Returns the same object without copying or changing it.
        return rows;
    }

    /** The query, to be queued by the caller. */
    public static <T> FutureTask<T> asTask(FutureTask<T> query) {
        // The task is neither started nor wrapped, so the caller still has to run it.
        return query;
    }
}
