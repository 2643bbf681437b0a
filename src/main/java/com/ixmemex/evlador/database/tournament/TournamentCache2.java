/*
 * Gathers tournament sizes into a process-wide singleton that other code fills and reads.
 * scheduleRefresh queues a medium-priority database task that adds every size returned by
 * TournamentQueries.sizesNeedingRefresh, while callers such as the tournament writer add sizes
 * directly. getAll hands back a copy of the collected sizes.
 */
package com.ixmemex.evlador.database.tournament;

import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.model.tournaments.TournamentSize;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.Executors;

public class TournamentCache2 {

    private static final TournamentCache2 INSTANCE = new TournamentCache2();

    /**
     * A TreeSet keeps the sizes sorted and drops duplicates. Every access goes through the
     * synchronized add and getAll, so this object's monitor guards it.
     */
    private final TreeSet<TournamentSize> pendingTournaments = new TreeSet<>();

    public void scheduleRefresh() {
        final Runnable runnable = () -> {
            for (TournamentSize tournamentKey : TournamentQueries.sizesNeedingRefresh()) {
                add(tournamentKey);
            }
        };
        // Executors.callable wraps the loop so it can be submitted as a task. Sizes are added only
        // when the database server runs that task, not during this call.
        DatabaseServer.getInstance().submit(Executors.callable(runnable), DatabaseTaskPriority.MEDIUM);
    }

    public synchronized void add(TournamentSize toAdd) {
        pendingTournaments.add(toAdd);
    }

    public synchronized List<TournamentSize> getAll() {
        // The copy lets callers iterate without holding the lock or seeing later additions.
        return Lists.newArrayList(pendingTournaments);
    }

    public static TournamentCache2 getInstance() {
        return INSTANCE;
    }
}
