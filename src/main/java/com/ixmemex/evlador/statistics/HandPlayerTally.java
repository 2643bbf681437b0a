/*
 * Holds one tally of per-fact counts plus winnings, showdown count and net winnings, built either
 * from given values or as an all-zero empty tally. The counts map is stored and handed out as
 * passed in, so a caller that changes it also changes this tally's equality and hash.
 */
package com.ixmemex.evlador.statistics;

import com.google.common.collect.Maps;

import java.util.EnumMap;
import java.util.Objects;
import org.jetbrains.annotations.NotNull;

public class HandPlayerTally {
    private final EnumMap<HandPlayerFact, Integer> counts;
    private final long winnings;
    private final long showdownCount;
    private final long netWinnings;

    public HandPlayerTally(EnumMap<HandPlayerFact, Integer> counts, final long winnings, final long showdownCount, final long netWinnings) {
        this.counts = counts;
        this.winnings = winnings;
        this.showdownCount = showdownCount;
        this.netWinnings = netWinnings;
    }

    @NotNull
    public static HandPlayerTally empty() {
        // Starts with an empty map and zero totals, giving a neutral tally with no facts counted.
        return new HandPlayerTally(Maps.<HandPlayerFact, Integer>newEnumMap(HandPlayerFact.class), 0, 0, 0);
    }

    public EnumMap<HandPlayerFact, Integer> getCounts() {
        return counts;
    }

    public long getShowdownCount() {
        return showdownCount;
    }

    public long getWinnings() {
        return winnings;
    }

    public long getNetWinnings() {
        return netWinnings;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        HandPlayerTally rhs = (HandPlayerTally) o;
        // Equality covers all four fields, with the map compared by contents, so separately built
        // tallies with matching counts and totals are equal.
        return Objects.equals(winnings, rhs.winnings) &&
                Objects.equals(showdownCount, rhs.showdownCount) &&
                Objects.equals(netWinnings, rhs.netWinnings) &&
                Objects.equals(counts, rhs.counts);
    }

    @Override
    public int hashCode() {
        return Objects.hash(counts, winnings, showdownCount, netWinnings);
    }
}
