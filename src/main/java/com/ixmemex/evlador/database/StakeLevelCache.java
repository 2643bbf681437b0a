/*
 * Keeps two sorted sets of known buy-ins, one for cash and one for play money, behind one shared
 * instance. reloadStakeLevels queues one MEDIUM-priority task per chip type on the database server
 * and returns without waiting. Each task lists the buy-ins and adds them through addStakeLevel.
 * Reloading never clears the sets, so it can only add entries.
 */
package com.ixmemex.evlador.database;

import com.ixmemex.evlador.model.ChipType;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.Executors;

public class StakeLevelCache {

    private final static StakeLevelCache instance = new StakeLevelCache();

    /**
     * A TreeSet orders its entries by BuyIn's comparison and drops any entry that compares equal
     * to one already present.
     */
    private final TreeSet<BuyIn> cashStakeLevels = new TreeSet<>();
    private final TreeSet<BuyIn> playMoneyStakeLevels = new TreeSet<>();

    public static StakeLevelCache getInstance() {
        return instance;
    }

    public void reloadStakeLevels() {
        loadStakeLevels(ChipType.CASH);
        loadStakeLevels(ChipType.PLAY_MONEY);
    }

    private void loadStakeLevels(final ChipType chipType) {
        Runnable task = () -> {
            List<BuyIn> buyIns = BuyInQueries.listBuyIns(chipType);
            for (BuyIn buyIn : buyIns) {
                addStakeLevel(chipType, buyIn);
            }
        };
        DatabaseServer.getInstance().submit(Executors.callable(task), DatabaseTaskPriority.MEDIUM);
    }

    public synchronized void addStakeLevel(ChipType chipType, BuyIn buyIn) {
        // BuyIn.UNKNOWN is never added to either set.
        if (buyIn.equals(BuyIn.UNKNOWN)) {
            return;
        }
        if (chipType == ChipType.CASH) {
            cashStakeLevels.add(buyIn);
        } else {
            playMoneyStakeLevels.add(buyIn);
        }
    }

    public synchronized List<BuyIn> getStakeLevels(ChipType chipType) {
        // The copy is taken under the same lock that guards additions, so later additions do not
        // show up in a list already returned.
        return (chipType == ChipType.CASH ? ImmutableList.copyOf(cashStakeLevels) : ImmutableList.copyOf(playMoneyStakeLevels));
    }

}
