/*
 * Holds one tournament finish (rank, field size, bust count and network) and ranks finishes by a
 * percentile running from 0 for first place to 1 for last. compareTo delegates to compareRank, so
 * sorting puts better finishes first.
 */
package com.ixmemex.evlador.tournament;

import com.ixmemex.evlador.translations.Translations;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Ordering;
import com.evlador.parser.model.PokerNetwork;

import org.jetbrains.annotations.NotNull;

public class FinishPosition implements Comparable {

    private final PokerNetwork network;
    private final int rank;
    private final int totalPlayers;
    private final int reentries;
    private final double percentile;

    public FinishPosition(PokerNetwork network, int rank, int totalPlayers, Integer bustCount) {
        this.network = network;
        this.rank = rank;
        this.totalPlayers = totalPlayers;
        this.reentries = bustCount == null ? 0 : bustCount;

        // A rank or field of 0 means no ranking and counts as last (1.0); otherwise rank 1 of 10
        // gives 0.0 and rank 10 of 10 gives 1.0.
        if (rank == 0 || totalPlayers == 0) {
            percentile = 1.0;
        } else {
            percentile = ((double) (rank - 1)) / (totalPlayers - 1);
        }
    }

    @Override
    public final String toString() {
        if (hasRanking()) {
            // The shown percentage is inverted and truncated: rank 2 of 5 has percentile 0.25 and
            // prints "2/5 (75%)".
            int percentileInt = (int) ((1.0 - percentile) * 100);
            return rank + "/" + totalPlayers + " (" + percentileInt + "%)";

        }
        return Translations.translate("summary.tournament.norankingavailable");
    }

    public boolean hasRanking() {
        return rank != 0;
    }

    public double getPercentile() {
        return percentile;
    }

    public int getBustCount() {
        return reentries;
    }

    public PokerNetwork getNetwork() {
        return network;
    }

    /**
     * Lower percentile sorts first; on ties the larger field comes first, then the higher rank.
     */
    public int compareRank(@NotNull FinishPosition o) {
        return ComparisonChain.start()
                .compare(this.percentile, o.percentile)
                .compare(this.totalPlayers, o.totalPlayers, Ordering.natural().reverse())
                .compare(this.rank, o.rank, Ordering.natural().reverse())
                .result();
    }

    @Override
    public int compareTo(@NotNull Object o) {
        // Any object other than a FinishPosition makes the cast throw ClassCastException.
        return compareRank((FinishPosition) o);
    }

}
