/*
 * Keeps one process-wide, sorted set of buy-ins for each chip type, filled from
 * BuyinQueries.loadDescriptionBuyins. loadAll queues one medium-priority database task per type,
 * and each task passes its rows to add. add and getChips both lock the instance while touching the
 * sets. getChips hands back an immutable snapshot, which is empty or incomplete if it is taken
 * before the loads finish.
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

public class ChipSetCache {

    private static final ChipSetCache instance = new ChipSetCache();

    public static ChipSetCache getInstance() {
        return instance;
    }

    /**
     * TreeSet sorts by BuyIn's ordering and keeps only one of any buy-ins that compare equal.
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
                List<BuyIn> buyInList = BuyinQueries.loadDescriptionBuyins(chipType);
                for (BuyIn buyIn : buyInList) {
                    add(chipType, buyIn);
                }
            }
        };
        // Executors.callable adapts the runnable to the callable the submit method expects,
        // returning null.
        Callable<Object> task2 = Executors.callable(task);
        DatabaseServer.getInstance().submitCallableWithPriority(task2, DatabaseTaskPriority.MEDIUM);
    }

    public synchronized void add(ChipType chipType, BuyIn buyIn) {
        // BuyIn.UNKNOWN rows are skipped, so neither set ever holds it.
        if (buyIn.equals(BuyIn.UNKNOWN)) {
            return;
        }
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
