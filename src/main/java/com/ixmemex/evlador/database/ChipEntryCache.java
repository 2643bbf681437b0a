/*
 * Keeps the buy-ins seen for cash and for play money games in two sorted, duplicate-free sets that
 * background database tasks fill and callers read as snapshots. loadEntries queues one task per
 * chip type, each task feeds its query rows through addEntry, and addEntry and getEntries share
 * one lock so a read never overlaps a write.
 */
package com.ixmemex.evlador.database;

import com.ixmemex.evlador.model.ChipType;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.Executors;

/**
 * This is a cache of all buy-in amounts for cash and play money games.
 *
 * The entries are loaded from the database in the background and kept sorted.
 */
public class ChipEntryCache {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final ChipEntryCache instance = new ChipEntryCache();

    public static ChipEntryCache getInstance() {
        return ChipEntryCache.instance;        
    }

    /**
     * Order and duplicate removal come from BuyIn's own comparison, so equal buy-ins are kept
     * once.
     */
    private final TreeSet<BuyIn> cashEntries = new TreeSet<>();
    private final TreeSet<BuyIn> playMoneyEntries = new TreeSet<>();

    public void loadEntries() {
        scheduleLoad(ChipType.CASH);
        scheduleLoad(ChipType.PLAY_MONEY);
    }

    private void scheduleLoad(final ChipType type) {
        Runnable get = () -> {
            for (BuyIn entry : BuyInQueries.listDescriptionBuyIns(type)) {
                addEntry(type, entry);
            }
        };
        // The Runnable is wrapped as a Callable that yields null, since only its side effect on
        // the sets matters.
        DatabaseServer.getInstance().submit(Executors.callable(get), DatabaseTaskPriority.MEDIUM);
    }

    public synchronized void addEntry(ChipType chipType, BuyIn buyIn) {
        // The unknown placeholder is never stored, so it never appears in a listing.
        if (buyIn.equals(BuyIn.UNKNOWN)) {
            return;
        }

        if (chipType == ChipType.CASH) {
            cashEntries.add(buyIn);
        } else {
            playMoneyEntries.add(buyIn);
        }
    }

    public synchronized List<BuyIn> getEntries(ChipType chipType) {
        if (chipType == ChipType.CASH) {
            // Returns a copy so callers can iterate it after the lock is released, while loading
            // continues.
            return ImmutableList.copyOf(cashEntries);
        } else {
            return ImmutableList.copyOf(playMoneyEntries);
        }
    }

}
