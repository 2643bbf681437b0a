/*
 * Collects tournament sizes waiting for a refresh in one shared set, kept sorted by
 * TournamentSize's natural order and free of duplicates. scheduleRefresh runs the lookup of sizes
 * as a medium-priority database task and adds each result through enqueue. snapshot copies the set
 * under the same lock that enqueue uses, so the two never touch the TreeSet at once.
 */
package com.ixmemex.evlador.database.tournament;

import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.model.tournaments.TournamentSize;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.Executors;

public class TournamentRefreshQueue {

    private static final TournamentRefreshQueue instance = new TournamentRefreshQueue();

    public static TournamentRefreshQueue getInstance() {
        return instance;
    }

    private final TreeSet<TournamentSize> pending = new TreeSet<>();

    public void scheduleRefresh() {
        Runnable runnable = () -> {
            for (TournamentSize size : TournamentQueries.sizesNeedingRefresh()) {
                enqueue(size);
            }
        };
        // Executors.callable wraps the runnable as a callable that returns null, which is the form
        // this submit method accepts.
        DatabaseServer.getInstance().submitCallableWithPriority(Executors.callable(runnable), DatabaseTaskPriority.MEDIUM);
    }

    public synchronized void enqueue(TournamentSize size) {
        pending.add(size);
    }

    public synchronized List<TournamentSize> snapshot() {
        return Lists.newArrayList(pending);
    }

}
