/*
 * Immutable, serializable record of one tournament result: network, id, date, duration, name,
 * three cent amounts, currency, entrant count, finishing position and the list of entries.
 */
package com.ixmemex.evlador.sharkscope;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.io.Serializable;

import org.joda.time.DateTime;

public class SharkScopeTournamentResult implements Serializable
{
    private final DateTime date;
    private final String id;
    private final int duration;
    private final String name;
    /**
     * Prize, rake and stake are whole cents held in longs, so no floating-point rounding occurs.
     * They are kept alongside the separate currency string.
     */
    private final long prizeInCents;
    private final long rakeInCents;
    private final long stakeInCents;
    private final String currency;
    private final String network;
    private final int totalEntrants;
    private final long position;
    /**
     * Guava's ImmutableList cannot be modified, so getTournamentEntries returns the stored list
     * itself without a defensive copy; the constructor does not reject null.
     */
    private final ImmutableList<SharkScopeTournamentEntry> tournamentEntries;

    /**
     * Argument order differs from field order, and stakeInCents and rakeInCents are adjacent long
     * parameters, so passing them swapped compiles without error and silently exchanges the two
     * amounts.
     */
    public SharkScopeTournamentResult(final String network, final String id, final DateTime date, final int duration, final long stakeInCents, final long rakeInCents, final String name, final long prizeInCents, final String currency, final int totalEntrants, final long position, final ImmutableList<SharkScopeTournamentEntry> tournamentEntries)
    {
        this.network = network;
        this.id = id;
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

    public DateTime getDate()
    {
        return date;
    }

    public int getDuration()
    {
        return duration;
    }

    public String getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public long getPrizeInCents()
    {
        return prizeInCents;
    }

    public long getRakeInCents()
    {
        return rakeInCents;
    }

    public long getStakeInCents()
    {
        return stakeInCents;
    }

    public String getCurrency()
    {
        return currency;
    }

    public String getNetwork()
    {
        return network;
    }

    public ImmutableList<SharkScopeTournamentEntry> getTournamentEntries()
    {
        return tournamentEntries;
    }

    /**
     * Fields are printed in constructor-argument order, and the entries list is printed through
     * its own toString.
     */
    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this)
                .add("network", network)
                .add("id", id)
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

    public int getTotalEntrants()
    {
        return totalEntrants;
    }

    public long getPosition()
    {
        return position;
    }
}
