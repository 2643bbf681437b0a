/*
 * Serializable value for one tournament result: network, id, date, duration, stake, rake and prize
 * in cents, currency, entrant count, position, and the per-player TournamentEntry rows. Every
 * field is final and set only by the constructor. The rows are held in a Guava ImmutableList, so
 * the list returned by getTournamentEntries cannot be modified by callers. The date is a Joda
 * DateTime, which is itself immutable.
 */
package com.ixmemex.evlador.sharkscope;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.io.Serializable;

import org.joda.time.DateTime;

public class TournamentResult implements Serializable {

  private final String network;
  private final String tournamentId;
  private final DateTime date;
  private final int duration;
  private final long stakeInCents;
  private final long rakeInCents;
  private final String name;
  private final long prizeInCents;
  private final String currency;
  private final int totalEntrants;
  /**
   * Held as a long here, while TournamentEntry keeps its position as an int.
   */
  private final long position;
  private final ImmutableList<TournamentEntry> tournamentEntries;

  /**
   * Twelve arguments in a fixed order with several neighbouring longs, so swapped stake and rake
   * values still compile. Each argument is stored as given, with no checks for null or negative
   * values.
   */
  public TournamentResult(String network, String tournamentId, DateTime date, int duration, long stakeInCents, long rakeInCents, String name, long prizeInCents, String currency, int totalEntrants, long position, ImmutableList<TournamentEntry> tournamentEntries) {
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

  public ImmutableList<TournamentEntry> getTournamentEntries() {
    return tournamentEntries;
  }

  @Override
  public String toString() {
    // Labels tournamentId as "id" and prints every entry in full, so the text grows with the
    // entrant list.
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

  public int getTotalEntrants() {
    return totalEntrants;
  }

  public long getPosition() {
    return position;
  }
}
