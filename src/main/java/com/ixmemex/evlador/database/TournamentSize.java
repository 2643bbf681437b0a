/*
 * Holds a tournament field size as an immutable value, with a shared UNKNOWN for null and
 * ALL_SIZES for -1. of returns UNKNOWN for null and a new instance for any other value, so of(-1)
 * gives an object equal to ALL_SIZES. toString gives localized text, and ordering is by size with
 * unknown last.
 */
package com.ixmemex.evlador.database;

import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.NumberFormats;
import com.google.common.collect.Ordering;

import java.text.MessageFormat;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class TournamentSize implements Comparable {

    public static final TournamentSize ALL_SIZES = new TournamentSize(-1);
    public static final TournamentSize UNKNOWN = new TournamentSize(null);
    private final Integer size;

    private TournamentSize(Integer size) {
        this.size = size;
    }

    public Integer getSize() {
        return size;
    }

    @Override
    public String toString() {
        if (size == null) {
            return Messages2.getMessage("filter.tournamentsize.unknown");
        }
        else if (size == -1) {
            return Messages2.getMessage("filter.tournamentsize.allsizes");
        }
        else {
            // For a size of 9, the dash integer format output of 9 is put into the localized
            // players message pattern.
            return MessageFormat.format(Messages2.getMessage("filter.tournamentsize.players"), NumberFormats.dashIntegerFormat().format(size));
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TournamentSize that = (TournamentSize) o;
        return Objects.equals(this.size, that.size);
    }

    @Override
    public int hashCode() {
        return size != null ? size.hashCode() : 0;
    }

    public static TournamentSize of(Integer integer) {
        if (integer == null) {
            return UNKNOWN;
        }
        else {
            return new TournamentSize(integer);
        }
    }

    /**
     * Null sorts after every number, so ALL_SIZES comes first and UNKNOWN last; this is also the
     * order used by the TreeSet in TournamentSizeRegistry.
     */
    public int compareSize(@NotNull TournamentSize o) {
        return Ordering.<Integer>natural().nullsLast().compare(this.getSize(), o.getSize());
    }

    @Override
    public int compareTo(@NotNull Object o) {
        return compareSize((TournamentSize) o);
    }
}
