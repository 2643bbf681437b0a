/*
 * Defines the high and low pot-share estimates that each game-specific calculator returns for a
 * simulation input.
 */
package com.ixmemex.evlador.potoddscalculator;

public abstract class PotOddsCalculator {

    public abstract double doMonteCarloSimulation(MonteCarloSimulationInput input);
    public abstract double doMonteCarloSimulationLow(MonteCarloSimulationInput input);

}
