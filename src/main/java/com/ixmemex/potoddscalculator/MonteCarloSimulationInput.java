/*
 * Holds the inputs for one pot-odds simulation in final fields: the player count, the hero, board
 * and known villain cards, the undealt cards derived from them, and an iteration count. The
 * constructor computes the undealt set once. Each calculator iteration then copies that set and
 * deals the missing board cards and unknown opponents' hands from it.
 */
package com.ixmemex.potoddscalculator;

import com.evlador.parser.handenumerator.CardSet;
import com.evlador.parser.handenumerator.ImmutableCardSet;
import com.google.common.collect.ImmutableList;

public class MonteCarloSimulationInput {

    /**
     * The calculators divide their summed shares by this count, so it must stay above zero.
     */
    private static final int DEFAULT_MAX_ITERATIONS = 2_000;

    /**
     * This count includes the hero. The calculators size their per-player arrays with it, so it
     * must be at least one plus the number of known villain hands.
     */
    private final int playerCount;
    private final ImmutableCardSet heroCards;
    private final ImmutableCardSet boardCards;
    private final ImmutableList<ImmutableCardSet> villainCards;
    private final ImmutableCardSet unusedCards;
    private final int iterations;

    /**
     * unusedCards is the full deck minus every known card, so random deals never duplicate them.
     */
    public MonteCarloSimulationInput(int playerCount,
                                     ImmutableCardSet heroCards,
                                     ImmutableCardSet boardCards,
                                     ImmutableList<ImmutableCardSet> villainCards) {
        this.playerCount = playerCount;
        this.heroCards = heroCards;
        this.boardCards = boardCards;
        this.villainCards = villainCards;

        CardSet c = CardSet.freshDeck();
        c.removeAll(heroCards);
        c.removeAll(boardCards);
        for (CardSet hand : villainCards) {
            c.removeAll(hand);
        }
        unusedCards = new ImmutableCardSet(c);

        // Iterations are fixed at 2,000; the constant is not configurable through this
        // constructor.
        iterations = DEFAULT_MAX_ITERATIONS;
    }

    public int getPlayerCount() {
        return playerCount;
    }

    public ImmutableCardSet getHeroCards() {
        return heroCards;
    }

    public ImmutableCardSet getBoardCards() {
        return boardCards;
    }

    public ImmutableList<ImmutableCardSet> getVillainCards() {
        return villainCards;
    }

    public ImmutableCardSet getUnusedCards() {
        return unusedCards;
    }

    public int getIterations() {
        return this.iterations;
    }

    @Override
    public String toString() {
        return "MonteCarloSimulationInput{" + "playerCount=" + playerCount + ", heroCards=" + heroCards + ", boardCards=" + boardCards + ", villainCards=" + villainCards + ", unusedCards=" + unusedCards + '}';
    }
}
