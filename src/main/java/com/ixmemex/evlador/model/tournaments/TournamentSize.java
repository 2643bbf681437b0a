/*
 * Value type for a tournament's player count, where null means unknown and -1 means all sizes,
 * each with a shared constant. Instances come from of, which returns UNKNOWN_SIZE for null and a
 * new instance otherwise. Equality compares the player counts, so two calls of of(6) give equal
 * objects. toString gives translated text, and the ordering is by player count with unknown last.
 */
package com.ixmemex.evlador.model.tournaments;

import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.NumberFormats;
import com.google.common.collect.Ordering;

import java.text.MessageFormat;
import java.util.Objects;
import org.jetbrains.annotations.NotNull;

public class TournamentSize implements Comparable {

    public static final TournamentSize ALL_SIZES = new TournamentSize(-1);
    public static final TournamentSize UNKNOWN_SIZE = new TournamentSize(null);

    private final Integer players;

    private TournamentSize(Integer players) {
        this.players = players;
    }

    public Integer getPlayers() {
        return players;
    }

    @Override
    public String toString() {
        if (players == null) {
            return Translations.translate("filter.tournamentsize.unknown");
        } else if (players == -1) {
            return Translations.translate("filter.tournamentsize.allsizes");
        } else {
            // Formats the count with the shared integer format and inserts it into the translated
            // pattern.
            return MessageFormat.format(Translations.translate("filter.tournamentsize.players"),
                    NumberFormats.getIntegerDashFormat().format(players));
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TournamentSize that = (TournamentSize) o;
        return Objects.equals(players, that.players);
    }

    @Override
    public int hashCode() {
        return players != null ? players.hashCode() : 0;
    }

    /**
     * of(-1) builds a new instance that equals ALL_SIZES, because equality is by value and not by
     * identity.
     */
    public static TournamentSize of(Integer size) {
        if (size == null) {
            return UNKNOWN_SIZE;
        } else {
            return new TournamentSize(size);
        }
    }

    public int compareSize(@NotNull TournamentSize o) {
        // Natural order with nulls last: -1 (all sizes) sorts before 2, and unknown sorts after
        // 10.
        return Ordering.natural().nullsLast().compare(getPlayers(), o.getPlayers());
    }

    @Override
    public int compareTo(@NotNull Object o) {
        return compareSize((TournamentSize) o);
    }
}
