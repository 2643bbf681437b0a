/*
 * Adds a low-pot estimate to the Omaha calculator and keeps its inherited high-pot simulation.
 * doMonteCarloSimulationLow deals each iteration the same way the high simulation does. It then
 * scores every hand by its best hand8LowEval value over the two-pocket, three-board combinations
 * from enumerateHands. The hero earns 1, an even split among tied best lows, or 0, and the shares
 * are averaged over the input's iterations.
 */
package com.ixmemex.evlador.potoddscalculator;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.evlador.parser.handenumerator.CardSet;
import com.evlador.parser.handenumerator.HandEnumeratorCard;
import com.evlador.parser.handenumerator.HandEvalNew;
import com.evlador.parser.handenumerator.ImmutableCardSet;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;

public class OmahaHiLoPotOddsCalculator extends OmahaPotOddsCalculator {

    @Override
    public double doMonteCarloSimulationLow(MonteCarloSimulationInput input) {
        // The fixed seed gives a repeatable sequence of deals for the same input.
        Random random = new Random(0);
        double totalPotWinFraction = 0;
        for (int i = 1; i <= input.getIterations(); i++) {
            totalPotWinFraction += doMonteCarloIterationLow(random, input);
        }
        return totalPotWinFraction / input.getIterations();
    }
    private double doMonteCarloIterationLow(Random random, MonteCarloSimulationInput input) {
        int playerCount = input.getPlayerCount();
        ImmutableList<ImmutableCardSet> villainCards = input.getVillainCards();

        CardSet[] playerCardSets = preparePlayerCards(playerCount, input.getHeroCards(), villainCards);
        List<HandEnumeratorCard> deck = Lists.newArrayList(input.getUnusedCards().getCards());

        HandEnumeratorCard[] boardArray = new HandEnumeratorCard[5];
        int i = 0;
        // The known board cards keep their order with duplicates dropped, and the remaining slots
        // are dealt from the deck copy.
        for (HandEnumeratorCard card : new LinkedHashSet<>(input.getBoardCards().getCards())) {
            boardArray[i++] = card;
        }
        while (i < 5) {
            boardArray[i++] = deck.remove(random.nextInt(deck.size()));
        }
        CardSet completeBoard = new CardSet(boardArray);

        // Unknown opponents get four random cards each, in the slots after the known villains.
        for (i = villainCards.size() + 1; i < playerCount; i++) {
            HandEnumeratorCard[] cards = new HandEnumeratorCard[4];
            for (int j = 0; j < 4; j++) {
                cards[j] = deck.remove(random.nextInt(deck.size()));
            }
            playerCardSets[i] = new CardSet(cards);
        }
        return calculateResultForLowHand(playerCount, playerCardSets, completeBoard);
    }

    private double calculateResultForLowHand(int playerCount, CardSet[] playerCardSets, CardSet boardSet) {
        for (CardSet playerCardSet : playerCardSets) {
            Preconditions.checkArgument(playerCardSet.size() >= 4 && playerCardSet.size() <= 6);
        }
        Preconditions.checkArgument(boardSet.size() == 5);

        boolean abortThisIteration = false;
        int bestHand = 0;
        int bestHandCount = 1;
        int[] playerHandResults = new int[playerCount];
        for (int player = 0; player < playerCount; player++) {
            long[] myFiveCardHands = enumerateHands(playerCardSets[player].toArray(), boardSet.toArray());
            int score = evaluateLowHand(myFiveCardHands);
            // Larger low scores are treated as better here, so the first villain above the hero
            // ends the iteration with no share.
            if (player > 0 && score > playerHandResults[0]) {
                // as soon as we see a villain hand that would win
                abortThisIteration = true;
                break;
            }
            playerHandResults[player] = score;
            if (score > bestHand) {
                bestHand = score;
                bestHandCount = 1;
            }
            else if (score == bestHand) {
                bestHandCount++;
            }
        }

        if (abortThisIteration) {
            return 0.0;
        }
        else if (bestHand > 0 && bestHand <= playerHandResults[0]) {
            return 1.0 / bestHandCount;
        }
        else {
            return 0.0;
        }
    }

    /**
     * Returns the highest low score among the combinations, or 0 if none scores above 0.
     */
    private int evaluateLowHand(long[] hands) {
        int best = 0;
        for (long hand : hands) {
            int score = HandEvalNew.hand8LowEval(hand);
            if (score > best) {
                best = score;
            }
        }
        return best;
    }

}
