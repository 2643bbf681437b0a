/*
 * Holds one simulation's fixed inputs: the player count, hero, board and known villain cards, and
 * the cards still available to deal. The constructor derives the available cards by removing the
 * hero, the board and every villain set from a fresh deck. The iteration count is not a parameter
 * and is always 2000.
 */
package com.ixmemex.evlador.potoddscalculator;

import com.google.common.collect.ImmutableList;
import com.evlador.parser.handenumerator.CardSet;
import com.evlador.parser.handenumerator.ImmutableCardSet;

public class MonteCarloSimulationInput {

    /**
     * Every instance uses this count, so each simulation averages exactly this many deals.
     */
    private static final int DEFAULT_MAX_ITERATIONS = 2000;

    private final int playerCount;
    private final ImmutableCardSet heroCards;
    private final ImmutableCardSet boardCards;
    private final ImmutableList<ImmutableCardSet> villainCards;
    /**
     * Computed once in the constructor; each iteration copies it before dealing, so the set itself
     * is never consumed.
     */
    private final ImmutableCardSet unusedCards;
    private final int iterations;

    public MonteCarloSimulationInput(
            final int playerCount,
            final ImmutableCardSet heroCards,
            final ImmutableCardSet boardCards,
            final ImmutableList<ImmutableCardSet> villainCards) {
        this.playerCount = playerCount;
        this.heroCards = heroCards;
        this.boardCards = boardCards;
        this.villainCards = villainCards;
        // Starting from a full deck and removing every known card means the calculators can only
        // deal cards that are not already in play.
        CardSet cardset = CardSet.freshDeck();
        cardset.removeAll(heroCards);
        cardset.removeAll(boardCards);
        for (CardSet eachVillain : villainCards) {
            cardset.removeAll(eachVillain);
        }
        this.unusedCards = new ImmutableCardSet(cardset);
        this.iterations = DEFAULT_MAX_ITERATIONS;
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
        return iterations;
    }

    @Override
    public String toString() {
        return "MonteCarloSimulationInput{" +
                "playerCount=" + playerCount +
                ", heroCards=" + heroCards +
                ", boardCards=" + boardCards +
                ", villainCards=" + villainCards +
                ", unusedCards=" + unusedCards +
                '}';
    }
}
