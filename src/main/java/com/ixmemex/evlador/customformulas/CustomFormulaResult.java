/*
 * Pairs a custom statistic's name with a double weight for one player.
 */
package com.ixmemex.evlador.customformulas;

/**
 * The value one custom statistic takes for a player.
 */
public interface CustomFormulaResult {

    String getName();

    double getWeight();
}
