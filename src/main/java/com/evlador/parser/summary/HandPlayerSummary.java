/*
 * Holds the per-player figures that HandSummary computes once in its constructor, plus a link back
 * to that summary. The player and position are read through the SeatPlayer, and no value changes
 * after construction.
 */
package com.evlador.parser.summary;

import com.evlador.parser.model.Player;
import com.evlador.parser.model.Position;
import com.evlador.parser.model.SeatPlayer;
import com.evlador.parser.model.Street;

/**
 * One seated player's figures in a hand, made by HandSummary.
 */
public class HandPlayerSummary {

    private final HandSummary handSummary;
    private final SeatPlayer seatPlayer;
    private final long take;
    private final long rakePaid;
    private final Street allInStreet;
    /**
     * 0 both when no equity could be worked out and when the summary was built with skipEquity, so
     * a 0 does not tell these cases apart.
     */
    private final double equityPercentage;
    /**
     * E.g. equity of 0.6 against a collected pot of 1000, with the player collecting 0, gives 600;
     * a positive value means the player collected less than expected.
     */
    private final long equityValueDiffInCents;

    /**
     * Package-private: only HandSummary, in the same package, creates these, passing itself as the
     * owner.
     */
    HandPlayerSummary(HandSummary handSummary, SeatPlayer seatPlayer, long take, long rakePaid, Street allInStreet,
                      double equityPercentage, long equityValueDiffInCents) {
        this.handSummary = handSummary;
        this.seatPlayer = seatPlayer;
        this.take = take;
        this.rakePaid = rakePaid;
        this.allInStreet = allInStreet;
        this.equityPercentage = equityPercentage;
        this.equityValueDiffInCents = equityValueDiffInCents;
    }

    public HandSummary getHandSummary() {
        return handSummary;
    }

    public Player getPlayer() {
        return seatPlayer.getPlayer();
    }

    public SeatPlayer getSeatPlayer() {
        return seatPlayer;
    }

    public Position getPosition() {
        return seatPlayer.getPosition();
    }

    public long getTake() {
        return take;
    }

    /**
     * The player's share of the rake, in proportion to what the player put in the pot.
     */
    public long getRakePaid() {
        return rakePaid;
    }

    /**
     * The street on which the player went all in, or null.
     */
    public Street getAllInStreet() {
        return allInStreet;
    }

    /**
     * The player's share of the pot, from 0 to 1, expected when the player went all in, against the
     * players still in at the end; 0 when it could not be worked out.
     */
    public double getEquityPercentage() {
        return equityPercentage;
    }

    /**
     * The expected share of the pot (equity times pot) less what the player collected, in cents.
     */
    public long getEquityValueDiffInCents() {
        return equityValueDiffInCents;
    }
}
