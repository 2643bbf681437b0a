/*
 * Keeps one process-wide, sorted set of buy-ins for each chip type, filled from
 * BuyinQueries.loadBuyins. loadAll submits one medium-priority task per type to the database
 * server, and each task feeds its rows through add. add and getChips share the two sets under the
 * instance lock. getChips returns a copy, so a list taken before the tasks have run may be empty
 * or partial.
 */
package com.ixmemex.evlador.database.tournament;

import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.database.customformulas.BuyinQueries;
import com.ixmemex.evlador.model.BuyIn;
import com.ixmemex.evlador.model.ChipType;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

public class ChipListCache {

    private static final ChipListCache instance = new ChipListCache();

    public static ChipListCache getInstance() {
        return instance;
    }

    /**
     * Ordered by BuyIn's own ordering, so a buy-in that compares equal to one already held is
     * dropped.
     */
    private final TreeSet<BuyIn> cashChips = new TreeSet<>();
    private final TreeSet<BuyIn> playMoneyChips = new TreeSet<>();

    public void loadAll() {
        loadChips(ChipType.CASH);
        loadChips(ChipType.PLAY_MONEY);
    }

    private void loadChips(final ChipType chipType) {
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                List<BuyIn> buyInList = BuyinQueries.loadBuyins(chipType);
                for (BuyIn buyIn : buyInList) {
                    add(chipType, buyIn);
                }
            }
        };
        // Wrapping lets the runnable go through the callable-based submit; its result is null.
        Callable<Object> callable = Executors.callable(task);
        DatabaseServer.getInstance().submitCallableWithPriority(callable, DatabaseTaskPriority.MEDIUM);
    }

    public synchronized void add(ChipType chipType, BuyIn buyIn) {
        if (buyIn.equals(BuyIn.UNKNOWN)) {
            return;
        }
        // Every type other than CASH, null included, goes to the play-money set.
        if (chipType == ChipType.CASH) {
            cashChips.add(buyIn);
        } else {
            playMoneyChips.add(buyIn);
        }
    }

    public synchronized List<BuyIn> getChips(ChipType chipType) {
        if (chipType == ChipType.CASH) {
            return ImmutableList.copyOf(cashChips);
        } else {
            return ImmutableList.copyOf(playMoneyChips);
        }
    }
}
