package com.ixmemex.evlador.replayer;

import com.ixmemex.evlador.potoddscalculator.PotOddsCalculator;
import com.evlador.parser.model.GameType;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.Street;

import java.util.List;

/**
 * Utility to calculate the equity of a hand, given the state of a hand (cards on the table, actions already done)
 * and a pot odds calculator.
 */

public class EquityCalculator {

    // Input : hand, number of actions to execute (essentially index of a marker on the timeline)
    // Output: equity of hand; for hi-lo games a second entry holds the low equity.
    //         Stays 0.0 once the hand reaches post-play or after the hero has folded.

    public Double[] calculateEquities(PotOddsCalculator potOddsCalculator, HandReplayModel model, int numActionsToTest) {

        // Starts as a one-element array holding 0.0, so the early returns still give a usable
        // result.
        Double[] equities = new Double[1];
        equities[0] = 0.0;

        List<ReplayerAction> actions = model.getActions();

        // Only the last applied action is checked; with zero actions there is none, so the check
        // is skipped.
        if (numActionsToTest > 0 && actions.get(numActionsToTest - 1).getStreet() == Street.POSTPLAY) {
            // don't calculate equity for post-play
            return equities;
        }

        Player hero = model.getHand().getHero();
        // Folds after numActionsToTest are ignored, so equity is shown until the point where the
        // hero folds.
        for (int i = 0; i < numActionsToTest; i++) {
            ReplayerAction replayerAction = actions.get(i);
            if (replayerAction.getActionType() == ReplayerActionType.FOLDS && replayerAction.getPlayerName().equals(hero.getName())) {
                return equities; // hero has folded
            }
        }

        GameType gameType = model.getHand().getGameType();
        // Only these hi-lo variants get a second entry; every other game returns a single high
        // equity.
        if (gameType == GameType.HI_LO_LIMIT_OMAHA
                || gameType == GameType.HI_LO_NO_LIMIT_OMAHA
                || gameType == GameType.HI_LO_POT_LIMIT_OMAHA_5
                || gameType == GameType.HI_LO_POT_LIMIT_OMAHA_6
                || gameType == GameType.HI_LO_POT_LIMIT_OMAHA_COURCHEVEL) {
            // The new array starts with null entries, so index 0 must still be set below.
            equities = new Double[2];
            equities[1] = potOddsCalculator.doMonteCarloSimulationLow(model.toSimulationInput(numActionsToTest));
        }

        // always compute the poker equity
        equities[0] = potOddsCalculator.doMonteCarloSimulation(model.toSimulationInput(numActionsToTest));

        return equities;
    }

}
