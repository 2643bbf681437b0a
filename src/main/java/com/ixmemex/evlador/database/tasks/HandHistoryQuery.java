/*
 * Builds a database task that collects hand history texts for an export query; the task reads each
 * result row as a single string.
 */
package com.ixmemex.evlador.database.tasks;

import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.database.ExportQueries;

import java.util.List;
import java.util.concurrent.FutureTask;

/**
 * Reads hand history texts; the task runs when it is put on the database queue.
 */
public final class HandHistoryQuery {

    private HandHistoryQuery() {
    }

    /** A task reading the first column of each row of the query as text. */
    public static FutureTask<List<String>> create(ExportQueries.SqlQuery query) {
        // Only the first column of each row is read, and SQL NULL comes back as null in the list.
        // The query's parameters are passed on in their given order.
        return DatabaseServer.getInstance().getJdbcTemplate().queryListAsync("handHistories", query.getSql(),
                (rs, i) -> rs.getString(1), query.getParams());
    }
}
