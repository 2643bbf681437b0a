/*
 * Keeps a sorted, de-duplicated set of poker networks behind one shared instance.
 * loadNetworksInBackground queues a medium-priority database task that adds every network the
 * query returns, and readers receive a copy of the set.
 */
package com.ixmemex.evlador.database;

import com.ixmemex.evlador.database.queries.NetworkQueries;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.google.common.collect.Lists;
import com.evlador.parser.model.PokerNetwork;

import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.Executors;

/**
 * Loads all distinct poker networks asynchronously.
 */
public class PokerNetworkRegistry {

    private static final PokerNetworkRegistry instance = new PokerNetworkRegistry();
    /**
     * A TreeSet, so PokerNetwork must be comparable; networks equal by that ordering are kept
     * once. Every access holds this object's lock.
     */
    private final TreeSet<PokerNetwork> networks = new TreeSet<>();

    public void loadNetworksInBackground() {
        Runnable task = () -> {
            for (PokerNetwork network : NetworkQueries.findAll()) {
                addNetwork(network);
            }
        };
        DatabaseManager.getInstance().submit(Executors.callable(task), DatabaseTaskPriority.MEDIUM);
    }

    public synchronized void addNetwork(PokerNetwork network) {
        networks.add(network);
    }

    public synchronized List<PokerNetwork> getNetworks() {
        // Returns a copy, so callers can iterate over it while a background load is still adding
        // networks.
        return Lists.newArrayList(networks);
    }

    // accessors

    public static PokerNetworkRegistry getInstance() {
        return instance;
    }
}
