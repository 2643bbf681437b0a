package com.ixmemex.evlador.database;

import com.ixmemex.evlador.database.customformulas.PlayerQueries;
import com.ixmemex.evlador.model.SeatedPlayer;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.Executors;

/**
 * Holds the heroes seen, in order. {@link #flushSeenPlayers()} loads the heroes from the database in the background
 * and adds them to the set.
 */
public class PlayerSeenQueue {

    private static final PlayerSeenQueue INSTANCE = new PlayerSeenQueue();

    private final TreeSet<SeatedPlayer> pending = new TreeSet<>();

    /**
     * This returns at once. The heroes are added later on a database task at medium priority.
     */
    public void flushSeenPlayers() {
        Runnable runnable = () -> {
            // Find heroes and add them back to the queue.
            final List<SeatedPlayer> heroes = PlayerQueries.findHeroes();
            for (SeatedPlayer hero : heroes) {
                addSeen(hero);
            }
        };

        DatabaseServer.getInstance().submitCallableWithPriority(Executors.callable(runnable), DatabaseTaskPriority.MEDIUM);
    }

    /**
     * This is synchronized together with snapshot, so background adds never overlap a copy.
     */
    public synchronized void addSeen(SeatedPlayer player) {
        pending.add(player);
    }

    public synchronized List<SeatedPlayer> snapshot() {
        // copy so callers can iterate without holding the lock
        return Lists.newArrayList(pending);
    }

    public static PlayerSeenQueue getInstance() {
        return INSTANCE;
    }

}
