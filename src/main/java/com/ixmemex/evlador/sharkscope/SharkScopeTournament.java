/*
 * Immutable, serializable record of one SharkScope tournament result: where and when it ran, its
 * money amounts in cents, the field size, a finishing position and the list of individual entries.
 */
package com.ixmemex.evlador.sharkscope;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.io.Serializable;

import org.joda.time.DateTime;

public class SharkScopeTournament implements Serializable {

    private final String network;
    private final String tournamentId;
    private final DateTime date;
    private final int duration;
    /**
     * Stake, rake and prize are whole cents held as long, so amounts keep exact values without
     * floating point.
     */
    private final long stakeInCents;
    private final long rakeInCents;
    private final String name;
    private final long prizeInCents;
    private final String currency;
    private final int totalEntrants;
    /**
     * Held as long, while each SharkScopeTournamentEntry keeps its position as an int.
     */
    private final long position;
    /**
     * An ImmutableList, so the entries cannot be changed through this object after construction.
     */
    private final ImmutableList<SharkScopeTournamentEntry> tournamentEntries;

    /**
     * Stores every argument as given with no checks, so null strings, dates or lists are accepted
     * and returned by the getters.
     */
    public SharkScopeTournament(String network, String tournamentId, DateTime date, int duration, long stakeInCents, long rakeInCents, String name, long prizeInCents, String currency, int totalEntrants, long position, ImmutableList<SharkScopeTournamentEntry> tournamentEntries) {
        this.network = network;
        this.tournamentId = tournamentId;
        this.date = date;
        this.duration = duration;
        this.stakeInCents = stakeInCents;
        this.rakeInCents = rakeInCents;
        this.name = name;
        this.prizeInCents = prizeInCents;
        this.currency = currency;
        this.totalEntrants = totalEntrants;
        this.position = position;
        this.tournamentEntries = tournamentEntries;
    }

    public DateTime getDate() {
        return date;
    }

    public int getDuration() {
        return duration;
    }

    public String getTournamentId() {
        return tournamentId;
    }

    public String getName() {
        return name;
    }

    public long getPrizeInCents() {
        return prizeInCents;
    }

    public long getRakeInCents() {
        return rakeInCents;
    }

    public long getStakeInCents() {
        return stakeInCents;
    }

    public String getCurrency() {
        return currency;
    }

    public String getNetwork() {
        return network;
    }

    public ImmutableList<SharkScopeTournamentEntry> getTournamentEntries() {
        return tournamentEntries;
    }

    public int getTotalEntrants() {
        return totalEntrants;
    }

    public long getPosition() {
        return position;
    }

    @Override
    public String toString() {
        // Lists every field, including each entry, through Guava's MoreObjects.toStringHelper.
        return MoreObjects.toStringHelper(this)
                .add("network", network)
                .add("id", tournamentId)
                .add("date", date)
                .add("duration", duration)
                .add("stakeInCents", stakeInCents)
                .add("rakeInCents", rakeInCents)
                .add("name", name)
                .add("prizeInCents", prizeInCents)
                .add("currency", currency)
                .add("totalEntrants", totalEntrants)
                .add("position", position)
                .add("tournamentEntries", tournamentEntries)
                .toString();
    }
}
