/*
 * Captures one ring game hand correction as nine immutable values: the hand's identity (network,
 * game number, player), each money figure both as recorded and as corrected, a showdown flag and a
 * note. No checks are made, so an entry whose corrected values equal the originals is kept as
 * given.
 */
package com.ixmemex.evlador.model;

import com.evlador.parser.model.PokerNetwork;

/**
 * A manual correction of a ring game hand, as written to the audit file.
 */
public class RingGameHandEdit {

    private final PokerNetwork pokerNetwork;
    private final long gameNumber;
    private final String playerName;
    private final long takeInCents;
    /**
     * Stored beside takeInCents rather than as a difference, so both values remain available; a
     * correction from 150 to 100 keeps both numbers rather than -50.
     */
    private final long takeInCentsCorrected;
    /**
     * Paired with rakePaidCorrected in the same way as the take.
     */
    private final long rakePaid;
    private final long rakePaidCorrected;
    private final boolean showdown;
    private final String description;

    public RingGameHandEdit(PokerNetwork pokerNetwork, long gameNumber, String playerName, long takeInCents,
                            long takeInCentsCorrected, long rakePaid, long rakePaidCorrected, boolean showdown,
                            String description) {
        this.pokerNetwork = pokerNetwork;
        this.gameNumber = gameNumber;
        this.playerName = playerName;
        this.takeInCents = takeInCents;
        this.takeInCentsCorrected = takeInCentsCorrected;
        this.rakePaid = rakePaid;
        this.rakePaidCorrected = rakePaidCorrected;
        this.showdown = showdown;
        this.description = description;
    }

    public PokerNetwork getPokerNetwork() {
        return pokerNetwork;
    }

    public long getGameNumber() {
        return gameNumber;
    }

    public String getPlayerName() {
        return playerName;
    }

    public long getTakeInCents() {
        return takeInCents;
    }

    public long getTakeInCentsCorrected() {
        return takeInCentsCorrected;
    }

    public long getRakePaid() {
        return rakePaid;
    }

    public long getRakePaidCorrected() {
        return rakePaidCorrected;
    }

    public boolean isShowdown() {
        return showdown;
    }

    public String getDescription() {
        return description;
    }
}
