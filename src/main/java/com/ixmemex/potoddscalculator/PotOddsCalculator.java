/*
 * Base type: each subclass turns simulation input into the hero's average pot share.
 */
package com.ixmemex.potoddscalculator;

public abstract class PotOddsCalculator {

    public abstract double doMonteCarloSimulation(MonteCarloSimulationInput simulation);

}
