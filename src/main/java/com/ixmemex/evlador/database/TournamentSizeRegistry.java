/*
 * Keeps one shared, sorted set of tournament sizes, in which equal sizes appear only once. refresh
 * queries the distinct entry counts as a medium-priority task on the database server and adds each
 * result. Both add and getSizes lock on the instance, and getSizes returns a copy.
 */
package com.ixmemex.evlador.database;

import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.Executors;

public class TournamentSizeRegistry {

    private static final TournamentSizeRegistry INSTANCE = new TournamentSizeRegistry();

    private final TreeSet<TournamentSize> sizes = new TreeSet<>();

    public void refresh() {
        Runnable r = () -> {
            // This runs later as a database task and not on the caller's thread, so refresh
            // returns at once and the sizes appear only when the task has finished.
            List<TournamentSize> allSizes = TournamentQueries.findDistinctEntries();
            for (TournamentSize s : allSizes) {
                add(s);
            }
        };
        DatabaseServer.getInstance().submit(Executors.callable(r), DatabaseTaskPriority.MEDIUM);
    }

    public synchronized void add(TournamentSize size) {
        sizes.add(size);
    }

    public synchronized List<TournamentSize> getSizes() {
        return Lists.newArrayList(sizes);
    }

    public static TournamentSizeRegistry getInstance() {
        return INSTANCE;
    }

}
