/*
 * Immutable value holding one timeline entry: entrants, tournament name, prize, finishing
 * position, game id, currency, link, date, priority, player, network, a negative flag, an event id
 * and a category. Every field is final and set only in the constructor, then read through plain
 * getters, and toString prints all fourteen of them in constructor order for logging and
 * debugging.
 */
package com.ixmemex.evlador.sharkscope;

import org.joda.time.DateTime;

public class TimelineEvent {

  private final int entrants;
  private final String tournamentName;
  private final long prize;
  private final int position;
  private final long gameId;
  private final String currency;
  private final String url;
  private final DateTime date;
  private final int priority;
  private final String player;
  private final String network;
  private final boolean negative;
  private final String eventId;
  private final String category;

  /**
   * Arguments are stored as given, with no checks, so reference fields may be null; the id
   * parameter is stored as eventId.
   */
  public TimelineEvent(int entrants, String tournamentName, long prize, int position, long gameId, String currency,
                       String url, DateTime date, int priority, String player, String network, boolean negative,
                       String id, String category) {
    this.entrants = entrants;
    this.tournamentName = tournamentName;
    this.prize = prize;
    this.position = position;
    this.gameId = gameId;
    this.currency = currency;
    this.url = url;
    this.date = date;
    this.priority = priority;
    this.player = player;
    this.network = network;
    this.negative = negative;
    this.eventId = id;
    this.category = category;
  }

  public int getEntrants() {
    return entrants;
  }

  public String getTournamentName() {
    return tournamentName;
  }

  public long getPrize() {
    return prize;
  }

  public int getPosition() {
    return position;
  }

  public long getGameId() {
    return gameId;
  }

  public String getCurrency() {
    return currency;
  }

  public String getUrl() {
    return url;
  }

  public DateTime getDate() {
    return date;
  }

  public int getPriority() {
    return priority;
  }

  public String getPlayer() {
    return player;
  }

  public String getNetwork() {
    return network;
  }

  public boolean isNegative() {
    return negative;
  }

  public String getEventId() {
    return eventId;
  }

  public String getCategory() {
    return category;
  }

  @Override
  public String toString() {
    // Prints eventId under the label "id", matching the constructor parameter rather than the
    // getter name.
    return "TimelineEvent{" +
        "entrants=" + entrants +
        ", tournamentName='" + tournamentName + '\'' +
        ", prize=" + prize +
        ", position=" + position +
        ", gameId=" + gameId +
        ", currency='" + currency + '\'' +
        ", url='" + url + '\'' +
        ", date=" + date +
        ", priority=" + priority +
        ", player='" + player + '\'' +
        ", network='" + network + '\'' +
        ", negative=" + negative +
        ", id='" + eventId + '\'' +
        ", category='" + category + '\'' +
        '}';
  }
}
