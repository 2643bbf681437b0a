/*
 * Immutable, serializable record of one player's finish in a SharkScope tournament: name,
 * finishing position, prize in cents and multientries count.
 */
package com.ixmemex.evlador.sharkscope;

import java.io.Serializable;

public class SharkScopeTournamentEntry implements Serializable {

    private final long prizeInCents;
    private final int position;
    private final String playerName;
    private final int multientries;

    /**
     * Arguments come in a different order from the fields: name, position, prize, then
     * multientries.
     */
    public SharkScopeTournamentEntry(String playerName, int position, long prizeInCents, int multientries) {
        this.playerName = playerName;
        this.position = position;
        this.prizeInCents = prizeInCents;
        this.multientries = multientries;
    }

    public String getPlayerName() {
        return playerName;
    }

    public int getPosition() {
        return position;
    }

    public long getPrizeInCents() {
        return prizeInCents;
    }

    public int getMultientries() {
        return multientries;
    }

    @Override
    public String toString() {
        // Labels the value prize even though it is in cents, and names the class
        // SSTournamentEntry.
        return "SSTournamentEntry{" +
                "prize=" + prizeInCents +
                ", position=" + position +
                ", playerName='" + playerName + '\'' +
                ", multientries=" + multientries +
                '}';
    }

}
