/*
 * Immutable record of one replay step: the seat and player name, the kind of action, its amount
 * and street, plus description text and all-in and capped flags. ReplayerActionType reads these to
 * choose and fill its message.
 */
package com.ixmemex.evlador.replayer;

import com.evlador.parser.model.Street;

public class ReplayerAction {

  private final int seatNumber;
  private final String playerName;
  private final ReplayerActionType actionType;
  /**
   * Replayer treats a RAISES_TO amount as the player's total on the street and other amounts as
   * additions. ReplayerActionType reads a negative BETS amount as an uncalled bet that was
   * returned.
   */
  private final long amount;
  private final Street street;
  private final String description;
  private final boolean allIn;
  private final boolean capped;

  /**
   * Uses an empty description, so MUCKS shows its plain message.
   */
  public ReplayerAction(final int seatNumber, final String playerName, final ReplayerActionType actionType, final long amount, final Street street, final boolean allIn, final boolean capped) {
    this(seatNumber, playerName, actionType, amount, street, "", allIn, capped);
  }

  public ReplayerAction(final int seatNumber, final String playerName, final ReplayerActionType actionType, final long amount, final Street street, final String description, final boolean allIn, final boolean capped) {
    this.seatNumber = seatNumber;
    this.playerName = playerName;
    this.actionType = actionType;
    this.amount = amount;
    this.street = street;
    this.description = description;
    this.allIn = allIn;
    this.capped = capped;
  }

  public int getSeatNumber() {
    return seatNumber;
  }

  public String getPlayerName() {
    return playerName;
  }

  public ReplayerActionType getActionType() {
    return actionType;
  }

  public long getAmount() {
    return amount;
  }

  public Street getStreet() {
    return street;
  }

  public String getDescription() {
    return description;
  }

  public boolean isAllIn() {
    return allIn;
  }

  public boolean isCapped() {
    return capped;
  }

  @Override
  public String toString() {
    return "ReplayerAction{" +
      "seatNumber=" + seatNumber +
      ", playerName='" + playerName + '\'' +
      ", actionType=" + actionType +
      ", amount=" + amount +
      ", street=" + street +
      ", description='" + description + '\'' +
      ", allIn=" + allIn +
      ", capped=" + capped +
      '}';
  }
}
