/*
 * Immutable key that pairs a buy-in with a tournament size, and the constructor rejects null for
 * either. Ordering is by buy-in first and size second through Guava's ComparisonChain, and
 * equality and hash code use the same two fields.
 */
package com.ixmemex.evlador.model.tournaments;

import com.ixmemex.evlador.model.BuyIn;
import com.google.common.collect.ComparisonChain;

import java.util.Objects;

import javax.annotation.Nonnull;

public class TournamentKey2 implements Comparable {
    @Nonnull
    private final BuyIn buyIn;
    private final TournamentSize size;

    public TournamentKey2(BuyIn buyIn, TournamentSize size) {
        this.buyIn = Objects.requireNonNull(buyIn);
        this.size = Objects.requireNonNull(size);
    }

    public BuyIn getBuyIn() {
        return buyIn;
    }

    public TournamentSize getSize() {
        return size;
    }

    /**
     * ComparisonChain stops at the first non-zero result, so size only breaks ties between equal
     * buy-ins.
     */
    public int compareKey(TournamentKey2 o) {
        return ComparisonChain.start()
                .compare(buyIn, o.buyIn)
                .compare(size, o.size)
                .result();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TournamentKey2 that = (TournamentKey2) o;
        return buyIn.equals(that.buyIn) && size.equals(that.size);
    }

    @Override
    public int hashCode() {
        int result = buyIn.hashCode();
        result = 31 * result + size.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return buyIn + " - " + size;
    }

    @Override
    public int compareTo(Object o) {
        // Raw Comparable: an argument that is not a TournamentKey2 fails with ClassCastException.
        return compareKey((TournamentKey2) o);
    }
}
