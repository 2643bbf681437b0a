/*
 * Keeps a process-wide, sorted set of poker networks. refreshNetworksAsync runs the
 * distinct-network query on the database server at medium priority and adds each result, and
 * getNetworks hands out a copy of the current set.
 */
package com.ixmemex.evlador.database;

import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.google.common.collect.Lists;
import com.evlador.parser.model.PokerNetwork;

import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.Executors;

public class PokerNetworkRegistry {

    private static final PokerNetworkRegistry instance = new PokerNetworkRegistry();
    private final TreeSet<PokerNetwork> networks = new TreeSet<PokerNetwork>();

    /**
     * The call returns before the query runs, and it only adds networks, so a network that no
     * longer appears in hands stays registered.
     */
    public void refreshNetworksAsync() {
        Runnable runnable = () -> {
            List<PokerNetwork> pokerNetworks = PokerNetworkQueries.findPokerNetworks();
            for (PokerNetwork casino : pokerNetworks) {
                addNetwork(casino);
            }
        };

        DatabaseServer.getInstance().submit(Executors.callable(runnable), DatabaseTaskPriority.MEDIUM);
    }

    public synchronized void addNetwork(PokerNetwork casino) {
        networks.add(casino);
    }

    /**
     * Synchronized with addNetwork so that the background refresh and readers never touch the
     * TreeSet at the same time; the returned list is a separate copy.
     */
    public synchronized List<PokerNetwork> getNetworks() {
        return Lists.newArrayList(networks);
    }

    public static PokerNetworkRegistry getInstance() {
        return instance;
    }
}
