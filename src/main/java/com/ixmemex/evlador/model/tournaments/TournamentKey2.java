package com.ixmemex.evlador.model.tournaments;

import com.ixmemex.evlador.model.BuyIn;
import com.google.common.collect.ComparisonChain;

import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * Key made of a buy-in and a size; both must be non-null, and that lets equals and hashCode skip
 * null checks.
 */
public class TournamentKey2 implements Comparable {
    @Nonnull
    private final BuyIn room;
    private final TournamentSize size;

    public TournamentKey2(BuyIn room, TournamentSize size) {
        // Rejects null at construction, so every later use can assume a value.
        this.room = Objects.requireNonNull(room);
        this.size = Objects.requireNonNull(size);
    }

    public BuyIn getRoom() {
        return room;
    }

    public TournamentSize getSize() {
        return size;
    }

    public int compareKey(TournamentKey2 o) {
        // Sorts by buy-in first, then by size, where an unknown size sorts after known ones.
        return ComparisonChain.start()
                .compare(room, o.room)
                .compare(size, o.size)
                .result();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TournamentKey2 that = (TournamentKey2) o;
        return room.equals(that.room) && size.equals(that.size);
    }

    @Override
    public int hashCode() {
        int result = room.hashCode();
        // Uses the usual 31 multiplier over both fields, which matches what equals compares.
        result = 31 * result + size.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return room + " - " + size;
    }

    @Override
    public int compareTo(Object o) {
        return compareKey((TournamentKey2) o);
    }
}
