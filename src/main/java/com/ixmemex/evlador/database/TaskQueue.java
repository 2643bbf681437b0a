/*
 * Collects hero players as pending tasks in a sorted set, guarded by the singleton's monitor.
 * scheduleFlush fills the set on the database server's executor at MEDIUM priority, and getTasks
 * returns a copy, so callers can iterate it without holding the lock.
 */
package com.ixmemex.evlador.database;

import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.Executors;

public class TaskQueue {

    private static final TaskQueue instance = new TaskQueue();

    /**
     * A TreeSet sorts the refs and drops any duplicate that compares equal, so adding the same
     * hero again has no effect.
     */
    private final TreeSet<PlayerRef> pendingTasks = new TreeSet<>();

    public void scheduleFlush() {
        Runnable runnable = () -> {
            for (PlayerRef playerRef : PlayerQueries.listHeroes()) {
                add(playerRef);
            }
        };

        DatabaseServer.getInstance().submit(Executors.callable(runnable), DatabaseTaskPriority.MEDIUM);
    }

    public synchronized void add(PlayerRef playerRef) {
        pendingTasks.add(playerRef);
    }

    public synchronized List<PlayerRef> getTasks() {
        return Lists.newArrayList(pendingTasks);
    }


    public static TaskQueue getInstance() {
        return instance;
    }



}
