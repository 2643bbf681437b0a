/*
 * Keeps sorted in-memory session list entries, one set per chip type, filled in the background
 * from the database. loadAllCaches queues one load per chip type, and each load passes its rows
 * through addEntry. addEntry and getEntries share the instance lock, so readers may see partial
 * results until the loads finish.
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

public class SessionCache {

    private static final SessionCache instance = new SessionCache();
    /**
     * A TreeSet keeps ListEntry's natural order and drops entries that compare equal.
     */
    private final TreeSet<ListEntry> cashEntries = new TreeSet<>();
    private final TreeSet<ListEntry> playMoneyEntries = new TreeSet<>();

    public static SessionCache getInstance() {
        return instance;
    }

    public void loadAllCaches() {
        loadCache(ChipType.CASH);
        loadCache(ChipType.PLAY_MONEY);
    }

    private void loadCache(final ChipType chipType) {
        Runnable runnable = () -> {
            final ImmutableList<ListEntry> allEntries = ListEntryDao.findSessionEntries(chipType);
            for (ListEntry entry : allEntries) {
                addEntry(chipType, entry);
            }
        };
        // The returned future is ignored, so loadCache returns before any rows arrive.
        DatabaseServer.getInstance().submit(Executors.callable(runnable), DatabaseTaskPriority.MEDIUM);
    }

    public synchronized void addEntry(ChipType chipType, ListEntry entry) {
        // BLANK entries are never stored.
        if (entry.equals(ListEntry.BLANK)) {
            return;
        }

        // Every type other than CASH, null included, lands in play money.
        if (chipType == ChipType.CASH) {
            cashEntries.add(entry);
        } else {
            playMoneyEntries.add(entry);
        }
    }

    public synchronized List<ListEntry> getEntries(ChipType chipType) {
        if (chipType == ChipType.CASH) {
            // The copy is taken under the lock, so callers can iterate it while loaders keep
            // adding.
            return ImmutableList.copyOf(cashEntries);
        }

        return ImmutableList.copyOf(playMoneyEntries);
    }

}
