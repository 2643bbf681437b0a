/*
 * Keys the tournament summary by buy-in and field size. equals, hashCode and compareTo all use the
 * same two fields, and hashCode mixes them as 31 times the buy-in's hash plus the size's hash.
 */
package com.ixmemex.evlador.database;

/**
 * A tournament type in the summary table: its buy-in and its number of entries. Types sort by
 * buy-in, then by entries.
 */
public class BuyInEntries implements Comparable<BuyInEntries> {

    private final BuyIn buyIn;
    private final TournamentSize size;

    public BuyInEntries(BuyIn buyIn, TournamentSize size) {
        this.buyIn = buyIn;
        this.size = size;
    }

    @Override
    public int compareTo(BuyInEntries o) {
        final int byBuyIn = buyIn.compareTo(o.buyIn);
        // Size breaks ties only between equal buy-ins.
        return byBuyIn != 0 ? byBuyIn : size.compareTo(o.size);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BuyInEntries other && buyIn.equals(other.buyIn) && size.equals(other.size);
    }

    @Override
    public int hashCode() {
        return 31 * buyIn.hashCode() + size.hashCode();
    }

    @Override
    public String toString() {
        return buyIn + " " + size;
    }
}
