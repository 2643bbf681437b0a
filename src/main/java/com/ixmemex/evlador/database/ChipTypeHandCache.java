/*
 * Holds a process-wide, sorted cache of non-tournament stake levels, split into a cash set and a
 * play-money set. loadAllHands queues one background database read per chip type, and each read
 * delivers its rows through addHand. getHands copies a snapshot, which may be empty or partial
 * until those reads finish.
 */
package com.ixmemex.evlador.database;

import com.ixmemex.evlador.model.ChipType;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.Executors;

public class ChipTypeHandCache {

    private static final ChipTypeHandCache INSTANCE = new ChipTypeHandCache();
    /**
     * Uses StakeLevel's natural ordering, so entries that compare equal are kept once.
     */
    private final TreeSet<StakeLevel> cashHands = new TreeSet<>();
    private final TreeSet<StakeLevel> playMoneyHands = new TreeSet<>();

    public static ChipTypeHandCache getInstance() {
        return INSTANCE;
    }

    public void loadAllHands() {
        loadHandsForType(ChipType.CASH);
        loadHandsForType(ChipType.PLAY_MONEY);
    }

    private void loadHandsForType(final ChipType chipType) {
        Runnable task = () -> {
            List<StakeLevel> hands = StakeLevelQueries.findStakeLevels(chipType);
            for (StakeLevel hand : hands) {
                addHand(chipType, hand);
            }
        };
        // Queued at MEDIUM priority, so this returns before the read runs.
        DatabaseServer.getInstance().submit(Executors.callable(task), DatabaseTaskPriority.MEDIUM);
    }

    public synchronized void addHand(ChipType chipType, StakeLevel hand) {
        if (hand.isTournament()) {
            return;
        }
        // Any chip type other than CASH goes to the play-money set.
        if (chipType == ChipType.CASH) {
            cashHands.add(hand);
        } else {
            playMoneyHands.add(hand);
        }
    }

    public synchronized ImmutableList<StakeLevel> getHands(ChipType chipType) {
        if (chipType == ChipType.CASH) {
            return ImmutableList.copyOf(cashHands);
        } else {
            return ImmutableList.copyOf(playMoneyHands);
        }
    }
}
