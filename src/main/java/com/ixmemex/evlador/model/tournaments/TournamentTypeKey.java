/*
 * Combines a buy-in and a size into a value key whose equality, hash and ordering all use both
 * parts.
 */
package com.ixmemex.evlador.model.tournaments;

import com.ixmemex.evlador.model.BuyIn;

import java.util.Objects;

/**
 * A tournament type: the buy-in and the field size. Sorts by buy-in, then by size.
 */
public class TournamentTypeKey implements Comparable<TournamentTypeKey> {

    private final BuyIn buyIn;
    private final TournamentSize size;

    public TournamentTypeKey(BuyIn buyIn, TournamentSize size) {
        this.buyIn = buyIn;
        this.size = size;
    }

    /**
     * getRoom and getKind both return the buy-in, and getTournamentId returns the size.
     */
    public BuyIn getRoom() {
        return buyIn;
    }

    public BuyIn getKind() {
        return buyIn;
    }

    public TournamentSize getSize() {
        return size;
    }

    public TournamentSize getTournamentId() {
        return size;
    }

    @Override
    public int compareTo(TournamentTypeKey o) {
        // Size is consulted only when buy-ins compare equal, so two keys with different buy-ins
        // never look at size.
        int byBuyIn = buyIn.compareTo(o.buyIn);
        return byBuyIn != 0 ? byBuyIn : size.compareTo(o.size);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TournamentTypeKey other && buyIn.equals(other.buyIn) && size.equals(other.size);
    }

    @Override
    public int hashCode() {
        return Objects.hash(buyIn, size);
    }

    @Override
    public String toString() {
        return buyIn + " " + size;
    }
}
