/*
 * Static predicates and one lookup over a hand's preflop actions, each asking how a player met
 * raises from others. Each walks getPreflopActions in order and matches actors with equals against
 * the summary's player. Only RAISES_TO counts as a raise here, not BETS or STRADDLES.
 */
package com.ixmemex.evlador.statistics;

import com.evlador.parser.model.Player;
import com.evlador.parser.model.PlayerAction;
import com.evlador.parser.model.PlayerActionType;
import com.evlador.parser.summary.HandPlayerSummary;
import com.evlador.parser.summary.HandSummary;

public class PreflopRaiseResponses {

  public static boolean wasRaisedByOthers(HandPlayerSummary handPlayerSummary) {
    HandSummary handSummary = handPlayerSummary.getHandSummary();
    Player player = handPlayerSummary.getPlayer();
    boolean wasRaised = false;
    for (PlayerAction playerAction : handSummary.getPreflopActions()) {
      // The player's fold ends the search, so raises made after they left the hand are ignored. A
      // raise by the player themselves never counts.
      if (playerAction.getPlayer().equals(player) && playerAction.getActionType() == PlayerActionType.FOLDS) {
        break;
      }
      if (playerAction.getActionType() == PlayerActionType.RAISES_TO && !playerAction.getPlayer().equals(player)) {
        wasRaised = true;
        break;
      }
    }
    return wasRaised;
  }

  public static boolean calledRaise(HandPlayerSummary handPlayerSummary) {
    HandSummary handSummary = handPlayerSummary.getHandSummary();
    Player player = handPlayerSummary.getPlayer();
    boolean wasRaised = false;
    for (PlayerAction playerAction : handSummary.getPreflopActions()) {
      // Once any other player has raised, any later call by the player counts, even one made after
      // several re-raises. A limp made before the first raise does not count.
      if (!playerAction.getPlayer().equals(player) && playerAction.getActionType() == PlayerActionType.RAISES_TO) {
        wasRaised = true;
      }
      if (wasRaised && playerAction.getPlayer().equals(player) && playerAction.getActionType() == PlayerActionType.CALLS) {
        return true;
      }
    }
    return false;
  }

  static PlayerActionType getPreflopActionAfterRaise(HandPlayerSummary handPlayerSummary) {
    HandSummary handSummary = handPlayerSummary.getHandSummary();
    Player player = handPlayerSummary.getPlayer();
    // A player with any blind-list action other than an ante (that is, one who posted a blind)
    // gets null, so only players who posted no blind are judged.
    for (PlayerAction playerAction : handSummary.getBlinds()) {
      if (playerAction.getPlayer().equals(player) && playerAction.getActionType() != PlayerActionType.POSTS_ANTE) {
        return null;
      }
    }
    boolean wasRaised = false;
    for (PlayerAction playerAction : handSummary.getPreflopActions()) {
      if (playerAction.getPlayer().equals(player)) {
        // Only the player's first preflop action is considered, and it is returned only if a raise
        // by anyone came before it. A raises, player calls gives CALLS; if the player acts first,
        // the result is null.
        return wasRaised ? playerAction.getActionType() : null;
      }
      if (playerAction.getActionType() == PlayerActionType.RAISES_TO) {
        wasRaised = true;
      }
    }
    return null;
  }

}
