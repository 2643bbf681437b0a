/*
 * Checks the Monte Carlo result of HoldEmPotOddsCalculator for a hero hand against one known
 * opposing hand. Each input is built from card strings turned into immutable card sets: the hero's
 * hole cards, the board and a list of opponents' hands.
 */
package com.ixmemex.potoddscalculator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evlador.parser.model.Cards;
import com.google.common.collect.ImmutableList;
import org.junit.jupiter.api.Test;

class HoldEmPotOddsCalculatorTest {

    @Test
    void turnDrawWinsWithItsOuts() {
        // Ah Kh against 9c 9d on 2h 7h 4c 3s: 9 hearts, 3 aces, 3 kings and 3 fives win on the
        // river, 18 of the 44 cards left.
        MonteCarloSimulationInput input = new MonteCarloSimulationInput(2,
                new Cards("Ah", "Kh").getCardSet().toImmutableCardSet(),
                new Cards("2h", "7h", "4c", "3s").getCardSet().toImmutableCardSet(),
                ImmutableList.of(new Cards("9c", "9d").getCardSet().toImmutableCardSet()));

        // Sampling varies from run to run, so the 18/44 ≈ 0.409 target gets a 0.03 tolerance.
        assertEquals(18 / 44.0, new HoldEmPotOddsCalculator().doMonteCarloSimulation(input), 0.03);
    }

    @Test
    void riverTieSplitsThePot() {
        MonteCarloSimulationInput input = new MonteCarloSimulationInput(2,
                new Cards("Ah", "2c").getCardSet().toImmutableCardSet(),
                new Cards("Ts", "Js", "Qd", "Kc", "9h").getCardSet().toImmutableCardSet(),
                ImmutableList.of(new Cards("Ad", "3c").getCardSet().toImmutableCardSet()));

        // Each ace completes an A-K-Q-J-T straight with the board, and 2c and 3c do not play. With
        // no card left to come the outcome is fixed, and a tie counts as half.
        assertEquals(0.5, new HoldEmPotOddsCalculator().doMonteCarloSimulation(input), 1e-9);
    }
}
