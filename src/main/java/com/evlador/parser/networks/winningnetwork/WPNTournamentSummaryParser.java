/*
 * Maps a WPN per-player tournament result onto the library's TournamentPlayerResult, tying the
 * player's name to the Winning Network.
 */
package com.evlador.parser.networks.winningnetwork;

import com.evlador.parser.model.Player;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.TournamentPlayerResult;

/**
 * Turns the results of a WPN tournament summary into the library's.
 */
public final class WPNTournamentSummaryParser {

    private WPNTournamentSummaryParser() {
    }

    /**
     * The result keeps the summary's currency units, rounded to whole ones.
     */
    public static TournamentPlayerResult convert(WPNTournamentSummary.PlayerResult result) {
        // Math.round rounds half up, so winnings of 135.5 give 136 and 135.49 give 135.
        return new TournamentPlayerResult(new Player(PokerNetwork.WINNING_NETWORK, result.playerName), result.position,
                Math.round(result.winnings));
    }
}
