/*
 * Holds one tournament type's totals as six values fixed at construction, keyed by a
 * TournamentTypeKey. The key is exposed under three getter names that all return the same object.
 */
package com.ixmemex.evlador.model;

import com.ixmemex.evlador.model.tournaments.TournamentTypeKey;

/**
 * Tournament results for one tournament type (buy-in and field size). Money is in cents.
 */
public class TournamentRow {

    /**
     * Sorting rows by this key orders them by buy-in then size, via TournamentTypeKey.compareTo.
     */
    private final TournamentTypeKey key;
    private final long tournamentCount;
    private final long handsPlayed;
    private final long totalBuyIn;
    private final long totalWinnings;
    private final long itmCount;

    public TournamentRow(TournamentTypeKey key, long tournamentCount, long handsPlayed, long totalBuyIn,
                         long totalWinnings, long itmCount) {
        this.key = key;
        this.tournamentCount = tournamentCount;
        this.handsPlayed = handsPlayed;
        this.totalBuyIn = totalBuyIn;
        this.totalWinnings = totalWinnings;
        this.itmCount = itmCount;
    }

    public TournamentTypeKey getKey() {
        return key;
    }

    public TournamentTypeKey getTournamentKey() {
        return key;
    }

    public TournamentTypeKey getType() {
        return key;
    }

    public long getTournamentCount() {
        return tournamentCount;
    }

    public long getHandsPlayed() {
        return handsPlayed;
    }

    public long getTotalBuyIn() {
        return totalBuyIn;
    }

    public long getTotalWinnings() {
        return totalWinnings;
    }

    public long getItmCount() {
        return itmCount;
    }
}
