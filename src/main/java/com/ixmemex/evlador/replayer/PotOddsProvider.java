/*
 * Computes the hero's Monte Carlo equity at a replay position: one value, or high then low for the
 * hi-lo Omaha variants listed. It returns a single 0.0 if the action just before the position is
 * in the POSTPLAY street, or if the hero folded before it.
 */
package com.ixmemex.evlador.replayer;

import com.ixmemex.evlador.potoddscalculator.PotOddsCalculator;
import com.evlador.parser.model.GameType;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.Street;

import java.util.List;

public class PotOddsProvider {
    public Double[] calculateEquity(final PotOddsCalculator potOddsCalculator, ReplayerHandModel replayerHandModel, int currentActionIndex) {
        Double[] results = new Double[1];
        results[0] = 0d;

        List<ReplayerAction> replayerActions = replayerHandModel.getActions();

        if (currentActionIndex > 0) {
            ReplayerAction previousAction = replayerActions.get(currentActionIndex - 1);
            if (previousAction.getStreet() == Street.POSTPLAY) {
                return results;
            }
        }

        Player hero = replayerHandModel.getHand().getHero();

        for (int i=0; i < currentActionIndex; i++) {
            ReplayerAction replayerAction = replayerActions.get(i);
            // Only actions before currentActionIndex count, and the hero is matched by name.
            if (replayerAction.getActionType() == ReplayerActionType.FOLDS && replayerAction.getPlayerName().equals(hero.getName())) {
                return results;
            }
        }

        GameType gameType = replayerHandModel.getHand().getGameType();
        if (gameType == GameType.HI_LO_LIMIT_OMAHA ||
            gameType == GameType.HI_LO_NO_LIMIT_OMAHA ||
            gameType == GameType.HI_LO_POT_LIMIT_OMAHA_5 ||
            gameType == GameType.HI_LO_POT_LIMIT_OMAHA_6 ||
            gameType == GameType.HI_LO_POT_LIMIT_OMAHA_COURCHEVEL) {

            // The two-slot array replaces the default, and slot 0 is filled afterwards for both
            // array sizes; each simulation builds its own input.
            results = new Double[2];
            results[1] = potOddsCalculator.doMonteCarloSimulationLow(replayerHandModel.buildSimulationInput(currentActionIndex));
        }
        results[0] = potOddsCalculator.doMonteCarloSimulation(replayerHandModel.buildSimulationInput(currentActionIndex));

        return results;
    }
}
