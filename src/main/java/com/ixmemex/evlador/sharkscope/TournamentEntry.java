/*
 * Serializable value for one player's finish in a tournament: name, finishing position, prize and
 * multi-entry count, all fixed at construction.
 */
package com.ixmemex.evlador.sharkscope;

import java.io.Serializable;

public class TournamentEntry implements Serializable {
  private final long prize;
  private final int position;
  private final String playerName;
  private final int multientries;

  /**
   * Parameter order is name, position, prize, multientries, which differs from the field order
   * above.
   */
  public TournamentEntry(String playerName, int position, long prize, int multientries) {
    this.playerName = playerName;
    this.position = position;
    this.prize = prize;
    this.multientries = multientries;
  }

  public String getPlayerName() {
    return playerName;
  }

  public int getPosition() {
    return position;
  }

  public long getPrize() {
    return prize;
  }

  public int getMultientries() {
    return multientries;
  }

  @Override
  public String toString() {
    return "SSTournamentEntry{" +
      "prize=" + prize +
      ", position=" + position +
      ", playerName='" + playerName + '\'' +
      ", multientries=" + multientries +
      '}';
  }
}
