/*
 * Estimates the hero's average share of a Hold'em pot by Monte Carlo. Each iteration deals the
 * missing board cards from the unused cards, and deals two hole cards to each opponent whose cards
 * are unknown. It then scores every seven-card hand and awards the hero 1, an even split, or 0.
 * doMonteCarloSimulation sums those shares over the input's iteration count and divides by it, so
 * the result lies between 0 and 1. Slot 0 of the hand array is the hero, the known villains follow
 * in order, and dealt opponents fill the remaining slots up to the player count.
 */
package com.ixmemex.evlador.potoddscalculator;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.evlador.parser.handenumerator.CardSet;
import com.evlador.parser.handenumerator.HandEnumeratorCard;
import com.evlador.parser.handenumerator.HandEvalOld;
import com.evlador.parser.handenumerator.ImmutableCardSet;

import java.util.List;
import java.util.Random;

public class HoldEmPotOddsCalculator extends PotOddsCalculator {

    @Override
    public double doMonteCarloSimulation(final MonteCarloSimulationInput input) {
        // The fixed seed makes repeated calls draw the same sequence of random numbers.
        Random random = new Random(0);
        double totalPotWinFraction = 0;
        for (int i = 1; i <= input.getIterations(); i++) {
            totalPotWinFraction += doMonteCarloIteration(random, input.getPlayerCount(), input.getHeroCards(), input.getBoardCards(), input.getVillainCards(), input.getUnusedCards());
        }
        return totalPotWinFraction / input.getIterations();
    }

    @Override
    public double doMonteCarloSimulationLow(MonteCarloSimulationInput input) { return 0;}
    private double doMonteCarloIteration(Random random, int playerCount, ImmutableCardSet heroCards, ImmutableCardSet boardCards, ImmutableList<ImmutableCardSet> villainCards, ImmutableCardSet unusedCards) {
        // Each iteration works on its own copy, and removing each dealt card from it keeps a card
        // from being dealt twice within the iteration.
        List<HandEnumeratorCard> deck = Lists.newArrayList(unusedCards.getCards());
        CardSet completeBoard = new CardSet(boardCards);
        // A board with three known cards gets two random cards; a full board of five gets none.
        while (completeBoard.size() < 5) {
            completeBoard.add(deck.remove(random.nextInt(deck.size())));
        }
        long boardEncoded = HandEvalOld.encode(completeBoard);
        long[] encodedHands = new long[playerCount];
        encodedHands[0] = HandEvalOld.encode(heroCards);
        for (int i = 0; i < villainCards.size(); i++) {
            encodedHands[i + 1] = HandEvalOld.encode(villainCards.get(i));
        }
        // Opponents without known cards start after the hero and the known villains; with six
        // players and two known villains, slots 3 to 5 are dealt here.
        for (int i = villainCards.size() + 1; i < playerCount; i++) {
            CardSet hand = new CardSet();
            hand.add(deck.remove(random.nextInt(deck.size())));
            hand.add(deck.remove(random.nextInt(deck.size())));
            encodedHands[i] = HandEvalOld.encode(hand);
        }
        return potResults(playerCount, boardEncoded, encodedHands);
    }

    private double potResults(int playerCount, long boardEncoded, long[] encodedHands) {
        boolean abortThisIteration = false;
        int bestHand = 0;
        int bestHandCount = 1;
        int[] playerHandResults = new int[playerCount];
        for (int player = 0; player < playerCount; player++) {
            long encodedPlayerCards = encodedHands[player];
            // Card sets are encoded as bit masks, so OR-ing the pocket with the board gives the
            // seven-card hand.
            long encodedPlayerHand = encodedPlayerCards | boardEncoded;
            int playerHandEvaluation = HandEvalOld.hand7Eval(encodedPlayerHand);
            // Larger evaluations are treated as stronger, so the first villain scoring above the
            // hero ends the iteration with a share of 0.
            if (player > 0 && playerHandEvaluation > playerHandResults[0]) {
                // as soon as we see a villain hand that would win
                abortThisIteration = true;
                break;
            }
            playerHandResults[player] = playerHandEvaluation;
            if (playerHandEvaluation > bestHand) {
                bestHand = playerHandEvaluation;
                bestHandCount = 1;
            }
            else if (playerHandEvaluation == bestHand) {
                bestHandCount++;
            }
        }
        if (abortThisIteration) {
            return 0.0;
        }
        if (bestHand > playerHandResults[0]) {
            return 0.0;
        }
        else {
            // Tied best hands split evenly: a hero tied with one villain gets 1 / 2 = 0.5.
            return 1.0 / bestHandCount;
        }
    }
}
