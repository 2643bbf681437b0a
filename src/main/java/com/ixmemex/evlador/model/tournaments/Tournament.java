/*
 * Immutable record of one tournament entry: identity, network, sizing, money figures in cents,
 * start and end times, flags and the finish place. The constructor derives a Joda Duration from
 * start and end and builds a FinishPosition from network, starting chips, buy-in and table size.
 * The kind is the only non-final field, and it is set only on the copies made by withSizing and
 * withKind. Each of those re-runs the full constructor, so duration and stats are rebuilt for the
 * copy. Equality and hash code depend only on tournamentId.
 */
package com.ixmemex.evlador.model.tournaments;

import com.ixmemex.evlador.tournament.FinishPosition;
import com.evlador.parser.model.GameType;
import com.evlador.parser.model.PokerNetwork;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public class Tournament {
    private final long tournamentId;
    /**
     * Boxed, so it may be null; it is handed unchanged to FinishPosition and to copies.
     */
    private final Integer tableSize;
    private final PokerNetwork network;
    private final String name;
    private final int buyInCents;
    private final GameType gameType;
    private final int startingChips;
    private final int entrants;
    private final int rebuys;
    private final int addOns;
    private final DateTime start;
    private final DateTime end;
    private final Duration duration;
    private final String title;
    private final boolean isFreeroll;
    private final boolean isMultiDay;
    private final boolean isReentry;
    private final int finishPlace;
    private final String currency;
    private final long createdAt;
    private final FinishPosition stats;
    private final int prizeCents;

    /**
     * Starts as UNKNOWN; copies carrying another kind are made with {@link #withKind}.
     */
    private TournamentKind kind = TournamentKind.UNKNOWN;

    public Tournament(long tournamentId, Integer tableSize, PokerNetwork network, String name, int buyInCents,
                      GameType gameType, int startingChips, int entrants, int rebuys, int addOns, DateTime start,
                      DateTime end, String title, boolean isFreeroll, boolean isMultiDay, boolean isReentry,
                      int finishPlace, String currency, int prizeCents) {
        this(tournamentId, tableSize, network, name, buyInCents, gameType, startingChips, entrants, rebuys, addOns,
            start, end, title, isFreeroll, isMultiDay, isReentry, finishPlace, currency, prizeCents, -1L);
    }

    /**
     * Full constructor; the shorter one passes {@code -1} for {@code createdAt}.
     */
    public Tournament(long tournamentId, Integer tableSize, PokerNetwork network, String name, int buyInCents,
                      GameType gameType, int startingChips, int entrants, int rebuys, int addOns, DateTime start,
                      DateTime end, String title, boolean isFreeroll, boolean isMultiDay, boolean isReentry,
                      int finishPlace, String currency, int prizeCents, long createdAt) {
        this.tournamentId = tournamentId;
        this.tableSize = tableSize;
        this.network = network;
        this.name = name;
        this.buyInCents = buyInCents;
        this.gameType = gameType;
        this.startingChips = startingChips;
        this.entrants = entrants;
        this.rebuys = rebuys;
        this.addOns = addOns;
        this.start = start;
        this.end = end;
        // Computed once from the two instants; Joda reads a null instant as the current time.
        this.duration = new Duration(start, end);
        this.title = title;
        this.isMultiDay = isMultiDay;
        this.isFreeroll = isFreeroll;
        this.isReentry = isReentry;
        this.finishPlace = finishPlace;
        this.currency = currency;
        this.prizeCents = prizeCents;
        // Rebuilt for every instance from these fields, so a copy from withSizing gets a
        // FinishPosition built with the new table size.
        this.stats = new FinishPosition(network, startingChips, buyInCents, tableSize);
        this.createdAt = createdAt;
    }

    /**
     * Returns a copy with the given table size, entrants, rebuys, add-ons and {@code createdAt}; the kind is kept.
     */
    public Tournament withSizing(Integer tableSize, int entrants, int rebuys,
                                 int addOns, long createdAt) {
        // Only table size, entrants, rebuys, add-ons and createdAt come from the arguments; every
        // other value is taken from this instance.
        Tournament copy = new Tournament(tournamentId,
            tableSize,
            network, name, buyInCents, gameType, startingChips,
            entrants,
            rebuys,
            addOns,
            start, end, title, isFreeroll, isMultiDay, isReentry, finishPlace, currency, prizeCents,
            createdAt);
        // The constructor never sets kind, so without this line the copy would drop back to
        // UNKNOWN from the field initializer.
        copy.kind = this.kind;
        return copy;
    }

    /**
     * {@link TournamentKind#UNKNOWN} unless set through {@link #withKind}.
     */
    public TournamentKind getKind() {
        return kind;
    }

    /**
     * Returns a copy carrying {@code kind}; {@code null} is coerced to UNKNOWN.
     */
    public Tournament withKind(TournamentKind kind) {
        // Every field except kind is taken from this instance, including createdAt.
        Tournament copy = new Tournament(tournamentId, tableSize, network, name, buyInCents, gameType, startingChips,
            entrants, rebuys, addOns, start, end, title, isFreeroll, isMultiDay, isReentry, finishPlace, currency,
            prizeCents, createdAt);
        // For example, withKind(null).getKind() returns UNKNOWN, so getKind never returns null.
        copy.kind = kind == null ? TournamentKind.UNKNOWN : kind;
        return copy;
    }

    public long getTournamentId() {
        return tournamentId;
    }

    public Integer getTableSize() {
        return tableSize;
    }

    public PokerNetwork getNetwork() {
        return network;
    }

    public String getName() {
        return name;
    }

    public int getBuyInCents() {
        return buyInCents;
    }

    public GameType getGameType() {
        return gameType;
    }

    public int getStartingChips() {
        return startingChips;
    }

    public int getEntrants() {
        return entrants;
    }

    public int getRebuys() {
        return rebuys;
    }

    public int getAddOns() {
        return addOns;
    }

    public DateTime getStart() {
        return start;
    }

    public String getTitle() {
        return title;
    }

    public FinishPosition getStats() {
        return stats;
    }

    @Override
    public String toString() {
        // Returns the title alone, so a null title makes toString return null.
        return title;
    }

    public boolean isFreeroll() {
        return isFreeroll;
    }

    public boolean isMultiDay() {
        return isMultiDay;
    }

    public boolean isReentry() {
        return isReentry;
    }

    public int getFinishPlace() {
        return finishPlace;
    }

    public String getCurrency() {
        return currency;
    }

    /**
     * Returns the creation timestamp, or {@code -1} when the instance was constructed without one.
     */
    public long getCreatedAt() {
        return createdAt;
    }

    /** The hero's player name; the stored tournament row carries it in the currency place. */
    public String getHeroName() {
        return currency;
    }

    /** The prize pool in cents, -1 when unknown; the stored row carries it in the created-at place. */
    public long getPrizePool() {
        return createdAt;
    }

    public DateTime getEnd() {
        return end;
    }

    public Duration getDuration() {
        return duration;
    }

    public int getPrizeCents() {
        return prizeCents;
    }

    @Override
    public boolean equals(Object o) {
        // Only the id is compared, so a copy from withKind or withSizing is equal to its source
        // even though its kind or sizing differs.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Tournament that = (Tournament) o;

        if (tournamentId != that.tournamentId) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XORing its high and low halves, the same mix
        // Long.hashCode uses, and it stays consistent with equals.
        return (int) (tournamentId ^ (tournamentId >>> 32));
    }
}
