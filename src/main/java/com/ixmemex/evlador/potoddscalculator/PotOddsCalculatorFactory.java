/*
 * Chooses a calculator by the game's parent type. Omaha hi-lo variants get
 * OmahaHiLoPotOddsCalculator, other Omaha games get OmahaPotOddsCalculator, and Hold'em gets
 * HoldEmPotOddsCalculator. Any other parent type throws IllegalStateException, and each call
 * builds a new instance.
 */
package com.ixmemex.evlador.potoddscalculator;

import com.evlador.parser.model.GameParentType;
import com.evlador.parser.model.GameType;

public class PotOddsCalculatorFactory {

    public PotOddsCalculator getPotOddsCalculator(GameType gameType) {
        GameParentType parentGameType = gameType.getParentType();
        switch (parentGameType) {
            case OMAHA:
                // These five types need a low share, which only the hi-lo subclass computes; it
                // inherits its high simulation from OmahaPotOddsCalculator.
                if (gameType == GameType.HI_LO_LIMIT_OMAHA ||
                        gameType == GameType.HI_LO_NO_LIMIT_OMAHA ||
                        gameType == GameType.HI_LO_POT_LIMIT_OMAHA_5 ||
                        gameType == GameType.HI_LO_POT_LIMIT_OMAHA_6 ||
                        gameType == GameType.HI_LO_POT_LIMIT_OMAHA_COURCHEVEL) {
                    return new OmahaHiLoPotOddsCalculator();
                }
                return new OmahaPotOddsCalculator();
            case HOLDEM:
                return new HoldEmPotOddsCalculator();
            default:
                throw new IllegalStateException("Unexpected value: " + parentGameType);
        }
    }
}
