/*
 * Adds nothing to TournamentRow; the key and five totals are handed to its constructor unchanged
 * and in the same order.
 */
package com.ixmemex.evlador.model;

import com.ixmemex.evlador.model.tournaments.TournamentTypeKey;

/**
 * A session's totals as served by DatabaseAccess: the tournament totals of one buy-in and size.
 */
public class SessionRecord extends TournamentRow {

    public SessionRecord(TournamentTypeKey key, long tournamentCount, long handsPlayed, long totalBuyIn,
                         long totalWinnings, long itmCount) {
        super(key, tournamentCount, handsPlayed, totalBuyIn, totalWinnings, itmCount);
    }
}
