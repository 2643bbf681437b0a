/*
 * Immutable query builder for one tournament. create stores the number and network, and build
 * returns the SQL together with its two bind values.
 */
package com.ixmemex.evlador.database.criteria;

import com.ixmemex.evlador.database.ExportQueries;
import com.evlador.parser.model.PokerNetwork;

/**
 * Selects the hero's hand histories of one tournament, given by its number at a network.
 */
public final class TournamentHandQuery {

    private final String tournamentNumber;
    private final PokerNetwork network;

    private TournamentHandQuery(String tournamentNumber, PokerNetwork network) {
        this.tournamentNumber = tournamentNumber;
        this.network = network;
    }

    public static TournamentHandQuery create(String tournamentNumber, PokerNetwork network) {
        return new TournamentHandQuery(tournamentNumber, network);
    }

    /** The query for the hand history texts, in the order the hands were played. */
    public ExportQueries.SqlQuery build() {
        // Joining through TournamentHeroHand limits the texts to the hero's hands. The values
        // follow the placeholders: the tournament number, then the network's id for casinoid.
        return new ExportQueries.SqlQuery("SELECT t.text FROM HandHistoryText t JOIN TournamentHeroHand f ON t.gameid = f.gameid"
                + " JOIN Tournament n ON n.tournamentid = f.tournamentid WHERE n.tournamentNumber = ? AND n.casinoid = ?"
                + " ORDER BY f.startTime", new Object[]{tournamentNumber, network.getId()});
    }
}
