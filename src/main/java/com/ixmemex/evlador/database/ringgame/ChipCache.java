/*
 * Keeps in-memory sorted sets of non-tournament stake levels, one for cash and one for play money,
 * behind one shared instance. loadAll queues one database task per chip type that reads that
 * type's stake levels and passes each through addChip. loadCache does not wait for those tasks, so
 * getChips can return an incomplete or empty list until they have run. Every add and read locks
 * the instance, and readers get an immutable snapshot instead of the live set.
 */
package com.ixmemex.evlador.database.ringgame;

import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.database.customformulas.StakeLevelQueries;
import com.ixmemex.evlador.model.ChipType;
import com.ixmemex.evlador.model.StakeLevel;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.Executors;

public class ChipCache {

    private static final ChipCache instance = new ChipCache();
    /**
     * TreeSet keeps the levels in StakeLevel's natural order and drops any that compare equal to
     * one already held, so repeated loads or adds do not create duplicates.
     */
    private final TreeSet<StakeLevel> cashChips = new TreeSet<>();
    private final TreeSet<StakeLevel> playMoneyChips = new TreeSet<>();

    public static ChipCache getInstance() {
        return instance;
    }

    public void loadAll() {
        loadCache(ChipType.CASH);
        loadCache(ChipType.PLAY_MONEY);
    }

    private void loadCache(final ChipType chipType) {
        Runnable runnable = () -> {
                    final List<StakeLevel> allChips = StakeLevelQueries.findStakeLevels(chipType);
                    for (StakeLevel chip : allChips) {
                        addChip(chipType, chip);
                    }
                }
        ;
        // Executors.callable wraps the Runnable to fit submit's Callable parameter; the returned
        // future is discarded, so this returns before any rows are read.
        DatabaseServer.getInstance().submit(Executors.callable(runnable), DatabaseTaskPriority.MEDIUM);
    }

    /**
     * Synchronized because the database thread and other callers add concurrently. Tournament stakes
     * are never cached. Any type other than CASH goes to play money.
     */
    public synchronized void addChip(ChipType chipType, StakeLevel chip) {
        if (chip.isTournament()) {
            return;
        }

        if (chipType == ChipType.CASH) {
            cashChips.add(chip);
        } else {
            playMoneyChips.add(chip);
        }
    }

    public synchronized ImmutableList<StakeLevel> getChips(ChipType chipType) {
        if (chipType == ChipType.CASH) {
            // The copy is taken while holding the lock, so callers can iterate it while the
            // database task keeps adding to the live set.
            return ImmutableList.copyOf(cashChips);
        }

        return ImmutableList.copyOf(playMoneyChips);
    }

}
