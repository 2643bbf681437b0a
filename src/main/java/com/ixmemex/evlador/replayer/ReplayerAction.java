/*
 * An immutable value for one replayed step: seat, player name, action type, amount, street,
 * free-text description, and all-in and capped flags. ReplayerActionType reads these fields to
 * build the displayed text, and the replayer model reads the street to map stages to streets.
 */
package com.ixmemex.evlador.replayer;

import com.evlador.parser.model.Street;

public class ReplayerAction {

    private final int seatNumber;
    private final String playerName;
    private final ReplayerActionType actionType;
    /**
     * Raw chip amount: ReplayerActionType divides it by 100 or by the big blind for display. A
     * negative amount on a BETS action is shown as an uncalled bet being returned.
     */
    private final long amount;
    private final Street street;
    /**
     * Shown as-is by SHOWS and WINS; MUCKS uses it only when it is not blank.
     */
    private final String description;
    private final boolean allIn;
    /**
     * Where both flags are read (CALLS, BETS and RAISES_TO), capped is checked before allIn.
     */
    private final boolean capped;

    public ReplayerAction(int seatNumber, String playerName, ReplayerActionType actionType, long amount, Street street, boolean allIn, boolean capped) {
        // Delegates with an empty description, so a MUCKS action built this way shows the plain
        // text.
        this(seatNumber, playerName, actionType, amount, street, "", allIn, capped);
    }

    public ReplayerAction(int seatNumber, String playerName, ReplayerActionType actionType, long amount, Street street, String description, boolean allIn, boolean capped) {
        this.seatNumber = seatNumber;
        this.playerName = playerName;
        this.actionType = actionType;
        this.amount = amount;
        this.street = street;
        this.description = description;
        this.allIn = allIn;
        this.capped = capped;
    }

    public int getSeatNumber() {
        return seatNumber;
    }

    public String getPlayerName() {
        return playerName;
    }

    public ReplayerActionType getActionType() {
        return actionType;
    }

    public long getAmount() {
        return amount;
    }

    public Street getStreet() {
        return street;
    }

    public String getDescription() {
        return description;
    }

    public boolean isAllIn() {
        return allIn;
    }

    public boolean isCapped() {
        return capped;
    }

    @Override
    public String toString() {
        return "ReplayerAction{" +
                "seatNumber=" + seatNumber +
                ", playerName='" + playerName + '\'' +
                ", actionType=" + actionType +
                ", amount=" + amount +
                ", street=" + street +
                ", description='" + description + '\'' +
                ", allIn=" + allIn +
                ", capped=" + capped +
                '}';
    }
}
