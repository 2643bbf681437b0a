/*
 * Holds sorted in-memory sets of tournament list entries per chip type behind one shared instance,
 * with CASH in one set and every other type in the other. loadAllCaches queues one database task
 * per type that reads that type's entries and feeds each through addEntry. The method returns
 * without waiting, so getEntries can see an incomplete set until those tasks have run. Adds and
 * reads lock the instance, and readers receive an immutable copy.
 */
package com.ixmemex.evlador.database.tournament;

import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.database.dao.ListEntryDao;
import com.ixmemex.evlador.model.ChipType;
import com.ixmemex.evlador.model.ListEntry;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.Executors;

public class TournamentCache {

    private static final TournamentCache instance = new TournamentCache();
    private final TreeSet<ListEntry> cashEntries = new TreeSet<>();
    private final TreeSet<ListEntry> playMoneyEntries = new TreeSet<>();

    public static TournamentCache getInstance() {
        return instance;
    }

    public void loadAllCaches() {
        loadCache(ChipType.CASH);
        loadCache(ChipType.PLAY_MONEY);
    }

    private void loadCache(final ChipType chipType) {
        Runnable runnable = () -> {
            final ImmutableList<ListEntry> allEntries = ListEntryDao.findTournamentEntries(chipType);
            for (ListEntry entry : allEntries) {
                addEntry(chipType, entry);
            }
        };
        DatabaseServer.getInstance().submit(Executors.callable(runnable), DatabaseTaskPriority.MEDIUM);
    }

    public synchronized void addEntry(ChipType chipType, ListEntry entry) {
        // The BLANK placeholder is never stored, whether it comes from the database load or from
        // another caller.
        if (entry.equals(ListEntry.BLANK)) {
            return;
        }

        // Any type other than CASH, including null, goes to the play-money set.
        if (chipType == ChipType.CASH) {
            cashEntries.add(entry);
        } else {
            playMoneyEntries.add(entry);
        }
    }

    /**
     * The declared type is List, but the value is an ImmutableList, so any attempt to modify it
     * throws UnsupportedOperationException.
     */
    public synchronized List<ListEntry> getEntries(ChipType chipType) {
        if (chipType == ChipType.CASH) {
            return ImmutableList.copyOf(cashEntries);
        }

        return ImmutableList.copyOf(playMoneyEntries);
    }

}
