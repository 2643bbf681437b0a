/*
 * Static helpers that scan one hand's preflop action list for one player's behaviour: their second
 * action, and how they answered limpers before anyone raised. Each returns null when its pattern
 * does not occur.
 */
package com.ixmemex.evlador.statistics;

import com.evlador.parser.model.Player;
import com.evlador.parser.model.PlayerAction;
import com.evlador.parser.model.PlayerActionType;
import com.evlador.parser.summary.HandPlayerSummary;

public final class PreflopActions {

  private PreflopActions() {
  }

  static PlayerActionType getPlayersSecondPreflopAction(HandPlayerSummary handPlayerSummary) {
    Player player = handPlayerSummary.getPlayer();
    // Set by the player's first action so that their next action is the one returned. A player
    // with fewer than two actions gets null.
    boolean alreadyFound = false;
    for (PlayerAction playerAction : handPlayerSummary.getHandSummary().getPreflopActions()) {
      if (playerAction.getPlayer().equals(player)) {
        if (alreadyFound) {
          return playerAction.getActionType();
        } else {
          alreadyFound = true;
        }
      }
    }
    return null;
  }

  static PlayerActionType getResponseToLimp(HandPlayerSummary handPlayerSummary) {
    Player player = handPlayerSummary.getPlayer();
    int numberOfLimpers = 0;
    for (PlayerAction playerAction : handPlayerSummary.getHandSummary().getPreflopActions()) {
      // The first raise or straddle ends the scan. It counts as the player's answer only when the
      // player made it after at least one limper: A calls, B calls, player raises gives RAISES_TO,
      // while A raising first gives null.
      if (playerAction.getActionType() == PlayerActionType.RAISES_TO || playerAction.getActionType() == PlayerActionType.STRADDLES) {
        return playerAction.getPlayer().equals(player) && numberOfLimpers > 0 ? playerAction.getActionType() : null;
      } else if (playerAction.getPlayer().equals(player)) {
        boolean isCheck = playerAction.getActionType() == PlayerActionType.CHECKS;
        return numberOfLimpers > 0 && !isCheck ? playerAction.getActionType() : null;
      } else if (playerAction.getActionType() == PlayerActionType.CALLS) {
        numberOfLimpers++;
      }
    }
    return null;
  }

}
