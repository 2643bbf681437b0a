/*
 * Classifies a player's place in preflop raising wars by walking the hand's preflop actions in
 * order and counting raises. raiseNumber starts at 1 and each RAISES_TO or BETS adds one, so it
 * reads 2 after an open, 3 after a re-raise and 4 after another. Each method tests the player's
 * action against the count before counting that action itself. Most methods count only raises with
 * a positive amount, and several stop at the first action with a negative amount. The two position
 * helpers reuse findThreeBettorPosition to compare seat order.
 */
package com.ixmemex.evlador.statistics;

import com.evlador.parser.model.Player;
import com.evlador.parser.model.PlayerAction;
import com.evlador.parser.model.PlayerActionType;
import com.evlador.parser.model.Position;
import com.evlador.parser.summary.HandPlayerSummary;
import com.evlador.parser.summary.HandSummary;

public class PreflopThreeBetFacts {

  public static boolean facedThreeBetPreflop(HandPlayerSummary handPlayerSummary) {
    HandSummary handSummary = handPlayerSummary.getHandSummary();
    Player player = handPlayerSummary.getPlayer();
    int raiseNumber = 1;
    long currentBet = 0;
    for (PlayerAction playerAction : handSummary.getPreflopActions()) {
      // A negative amount ends the whole scan with false, whatever came before it.
      if (playerAction.getAmount() < 0) {
        return false;
      }
      // The player's stack must exceed the latest raise-to amount. A player covered by that raise,
      // such as a stack of 500 facing a raise to 600, is not counted as facing it.
      boolean hasChips = handPlayerSummary.getSeatPlayer().getStackSize() > currentBet;
      // raiseNumber >= 3 means at least two raises came before this action by the player. Unlike
      // most methods here, this one counts raises whatever their amount.
      if (raiseNumber >= 3 && playerAction.getPlayer().equals(player) && hasChips) {
        return true;
      }
      boolean isRaise = playerAction.getActionType() == PlayerActionType.RAISES_TO
          || playerAction.getActionType() == PlayerActionType.BETS;
      if (isRaise) {
        raiseNumber++;
        currentBet = playerAction.getAmount();
      }
    }
    return false;
  }

  public static boolean isPreflopThreeBetter(HandPlayerSummary handPlayerSummary) {
    HandSummary handSummary = handPlayerSummary.getHandSummary();
    Player player = handPlayerSummary.getPlayer();
    int raiseNumber = 1;
    for (PlayerAction playerAction : handSummary.getPreflopActions()) {
      boolean isRaise = (playerAction.getActionType() == PlayerActionType.RAISES_TO
          || playerAction.getActionType() == PlayerActionType.BETS)
          && playerAction.getAmount() > 0;
      if (isRaise) {
        raiseNumber++;
        if (playerAction.getPlayer().equals(player)) {
          // The player's raise must lift the count above 3, so it must be the third or a later
          // counted raise. A raises (2), B raises (3), player raises (4) gives true; a player
          // raise that lands at count 3 gives false.
          if (raiseNumber > 3) {
            return true;
          }
        }
      }
    }
    return false;
  }

  public static boolean foldedToPreflopFourBet(HandPlayerSummary handPlayerSummary) {
    HandSummary handSummary = handPlayerSummary.getHandSummary();
    Player player = handPlayerSummary.getPlayer();
    int raiseNumber = 1;
    for (PlayerAction playerAction : handSummary.getPreflopActions()) {
      // The player's first action taken with exactly three counted raises before it decides the
      // result. The count only grows, so once it passes 4 no later action can match, and the
      // method returns false.
      if (playerAction.getPlayer().equals(player) && raiseNumber == 4) {
        return playerAction.getActionType() == PlayerActionType.FOLDS;
      }
      boolean isRaise = (playerAction.getActionType() == PlayerActionType.RAISES_TO
          || playerAction.getActionType() == PlayerActionType.BETS)
          && playerAction.getAmount() > 0;
      if (isRaise) {
        raiseNumber++;
      }
    }
    return false;
  }

  public static boolean facedPreflopFourBet(HandPlayerSummary handPlayerSummary) {
    HandSummary handSummary = handPlayerSummary.getHandSummary();
    Player player = handPlayerSummary.getPlayer();
    int raiseNumber = 1;
    for (PlayerAction playerAction : handSummary.getPreflopActions()) {
      if (playerAction.getAmount() < 0) {
        return false;
      }
      // Uses the same count test as foldedToPreflopFourBet, but any response counts, not only a
      // fold.
      if (playerAction.getPlayer().equals(player) && raiseNumber == 4) {
        return true;
      }
      boolean isRaise = (playerAction.getActionType() == PlayerActionType.RAISES_TO
          || playerAction.getActionType() == PlayerActionType.BETS)
          && playerAction.getAmount() > 0;
      if (isRaise) {
        raiseNumber++;
      }
    }
    return false;
  }

  public static Position findThreeBettorPosition(HandPlayerSummary handPlayerSummary) {
    HandSummary handSummary = handPlayerSummary.getHandSummary();
    Player player = handPlayerSummary.getPlayer();
    Position threeBettorPosition = null;
    int raiseNumber = 1;
    for (PlayerAction playerAction : handSummary.getPreflopActions()) {
      if (playerAction.getAmount() < 0) {
        return null;
      }
      // When the player acts at count 4, this returns the position of whoever made the raise that
      // moved the count to 4. It returns null if the player never acts at that count or any amount
      // is negative.
      if (playerAction.getPlayer().equals(player) && raiseNumber == 4) {
        return threeBettorPosition;
      }
      boolean isRaise = (playerAction.getActionType() == PlayerActionType.RAISES_TO
          || playerAction.getActionType() == PlayerActionType.BETS)
          && playerAction.getAmount() > 0;
      if (isRaise) {
        raiseNumber++;
        // The position is recorded only for the raise that lifts the count to 4; later raises
        // leave it unchanged.
        if (raiseNumber == 4) {
          threeBettorPosition = handSummary.findPlayerPosition(playerAction.getPlayer());
        }
      }
    }
    return null;
  }

  public static boolean isLaterThanThreeBettor(HandPlayerSummary handPlayerSummary) {
    Position threeBettorPosition = findThreeBettorPosition(handPlayerSummary);
    if (threeBettorPosition != null) {
      // Compares Position enum ordinals, so "later" and "earlier" follow Position's declaration
      // order. When there is no such raiser, both helpers return false.
      return handPlayerSummary.getPosition().ordinal() > threeBettorPosition.ordinal();
    }
    return false;
  }

  public static boolean isEarlierThanThreeBettor(HandPlayerSummary handPlayerSummary) {
    Position threeBettorPosition = findThreeBettorPosition(handPlayerSummary);
    if (threeBettorPosition != null) {
      return handPlayerSummary.getPosition().ordinal() < threeBettorPosition.ordinal();
    }
    return false;
  }

  static PlayerActionType getFourBetResponse(HandPlayerSummary handPlayerSummary) {
    Player player = handPlayerSummary.getPlayer();
    int raiseNumber = 1;
    long currentBet = 0;
    for (PlayerAction playerAction : handPlayerSummary.getHandSummary().getPreflopActions()) {
      if (playerAction.getAmount() < 0) {
        return null;
      }
      if (playerAction.getPlayer().equals(player) && raiseNumber == 4) {
        // If the player cannot cover the latest raise-to amount, their action is skipped and the
        // scan goes on. It then ends in null, because the count never returns to 4. Raises here
        // also count whatever their amount.
        boolean hasChips = handPlayerSummary.getSeatPlayer().getStackSize() > currentBet;
        if (hasChips) {
          return playerAction.getActionType();
        }
      }
      boolean isRaise = playerAction.getActionType() == PlayerActionType.RAISES_TO
          || playerAction.getActionType() == PlayerActionType.BETS;
      if (isRaise) {
        raiseNumber++;
        currentBet = playerAction.getAmount();
      }
    }
    return null;
  }

  static PlayerActionType getActionAfterFourBet(HandPlayerSummary handPlayerSummary) {
    Player player = handPlayerSummary.getPlayer();
    int raiseNumber = 1;
    for (PlayerAction playerAction : handPlayerSummary.getHandSummary().getPreflopActions()) {
      // Returns the player's first action taken with exactly four positive-amount raises before
      // it, or null if there is none.
      if (playerAction.getPlayer().equals(player) && raiseNumber == 5) {
        return playerAction.getActionType();
      }
      boolean isRaise = (playerAction.getActionType() == PlayerActionType.RAISES_TO
          || playerAction.getActionType() == PlayerActionType.BETS)
          && playerAction.getAmount() > 0;
      if (isRaise) {
        raiseNumber++;
      }
    }
    return null;
  }
}
