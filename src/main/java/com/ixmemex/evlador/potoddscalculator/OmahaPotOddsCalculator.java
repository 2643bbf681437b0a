/*
 * Estimates the hero's average share of an Omaha high pot by Monte Carlo, dealing the missing
 * board cards and four hole cards to each opponent whose cards are unknown. A hand's score is the
 * best five-card value over every pairing of two pocket cards with three board cards;
 * enumerateHands builds those pairings and evaluate takes their maximum. calculateResult awards
 * the hero 1, an even split among tied best hands, or 0, and doMonteCarloSimulation averages those
 * shares over the input's iterations. A subclass reuses preparePlayerCards and enumerateHands.
 */
package com.ixmemex.evlador.potoddscalculator;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.evlador.parser.handenumerator.CardSet;
import com.evlador.parser.handenumerator.HandEnumeratorCard;
import com.evlador.parser.handenumerator.HandEvalOld;
import com.evlador.parser.handenumerator.ImmutableCardSet;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;

public class OmahaPotOddsCalculator extends PotOddsCalculator {

    @Override
    public double doMonteCarloSimulation(MonteCarloSimulationInput input) {
        // Seeded with 0, so repeated runs draw the same sequence of random numbers.
        Random random = new Random(0);
        double totalPotWinFraction = 0;
        for (int i = 1; i <= input.getIterations(); i++) {
            totalPotWinFraction += doMonteCarloIteration(random, input);
        }
        return totalPotWinFraction / input.getIterations();
    }

    @Override
    public double doMonteCarloSimulationLow(MonteCarloSimulationInput input) {
        // Returns 0 for every input; OmahaHiLoPotOddsCalculator overrides this with a low share.
        return 0;
    }

    private double doMonteCarloIteration(Random random, MonteCarloSimulationInput input) {
        int playerCount = input.getPlayerCount();
        ImmutableList<ImmutableCardSet> villainCards = input.getVillainCards();

        CardSet[] playerCardSets = preparePlayerCards(playerCount, input.getHeroCards(), villainCards);
        // A fresh copy is made for each iteration; removing dealt cards from it keeps a card from
        // being dealt twice.
        List<HandEnumeratorCard> deck = Lists.newArrayList(input.getUnusedCards().getCards());

        HandEnumeratorCard[] boardArray = new HandEnumeratorCard[5];
        int i = 0;
        // The LinkedHashSet keeps the known board cards in order and drops duplicates before the
        // remaining board slots are dealt.
        for (HandEnumeratorCard card : new LinkedHashSet<>(input.getBoardCards().getCards())) {
            boardArray[i++] = card;
        }
        while (i < 5) {
            boardArray[i++] = deck.remove(random.nextInt(deck.size()));
        }
        CardSet completeBoard = new CardSet(boardArray);

        // Dealt opponents take the slots after the hero and the known villains, with four cards
        // each.
        for (i = villainCards.size() + 1; i < playerCount; i++) {
            HandEnumeratorCard[] cards = new HandEnumeratorCard[4];
            for (int j = 0; j < 4; j++) {
                cards[j] = deck.remove(random.nextInt(deck.size()));
            }
            playerCardSets[i] = new CardSet(cards);
        }

        return calculateResult(playerCount, playerCardSets, completeBoard);
    }

    /**
     * Slot 0 gets a new CardSet built from the hero cards, while the villain slots hold the
     * input's own sets. Slots past the known villains stay null until the caller deals them.
     */
    protected CardSet[] preparePlayerCards(int playerCount, CardSet heroCards, ImmutableList<ImmutableCardSet> villainCards) {
        CardSet[] playerCardSets = new CardSet[playerCount];
        playerCardSets[0] = new CardSet(heroCards);           // deep copy hero
        for (int i = 0; i < villainCards.size(); i++) {
            playerCardSets[i + 1] = villainCards.get(i);      // shallow copy villains
        }
        return playerCardSets;
    }

    private double calculateResult(int playerCount, CardSet[] playerCardSets, CardSet boardSet) {
        for (CardSet playerCardSet : playerCardSets) {
            // Pockets of 4 to 6 cards and a 5-card board are required; any other size fails with
            // IllegalArgumentException.
            Preconditions.checkArgument(playerCardSet.size() >= 4 && playerCardSet.size() <= 6);
        }
        Preconditions.checkArgument(boardSet.size() == 5);

        boolean abortThisIteration = false;
        int bestHand = 0;
        int bestHandCount = 1;
        int[] playerHandResults = new int[playerCount];
        for (int player = 0; player < playerCount; player++) {
            long[] myFiveCardHands = enumerateHands(playerCardSets[player].toArray(), boardSet.toArray());
            int score = evaluate(myFiveCardHands);
            // The first villain scoring above the hero ends the loop, because the hero can no
            // longer win any share.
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
        else if (bestHand <= playerHandResults[0]) {
            // For example, a hero and one villain sharing the top score yields 0.5.
            return 1.0 / bestHandCount;
        }
        else {
            return 0.0;
        }
    }

    /**
     * Returns the highest hand5Eval value among the given hands, or 0 for an empty array.
     */
    private int evaluate(long[] hands) {
        int best = 0;
        for (long hand : hands) {
            int score = HandEvalOld.hand5Eval(hand);
            if (score > best) {
                best = score;
            }
        }
        return best;
    }

    /**
     * Combines exactly two pocket cards with exactly three board cards; each combination is the OR
     * of five card bit masks.
     */
    public static long[] enumerateHands(HandEnumeratorCard[] pocket, HandEnumeratorCard[] board) {
        Preconditions.checkArgument(pocket.length >= 4 && pocket.length <= 6);
        Preconditions.checkArgument(board.length == 5);

        int playerCount = 0;
        int boardCount = 0;
        int handCount = 0;
        // handCount is C(pocket, 2) × C(5, 3): 6 × 10 = 60 for four cards, 10 × 10 = 100 for five,
        // and 15 × 10 = 150 for six. The local playerCount is the pocket size and boardCount is
        // one less; together they bound the two outer loops.
        switch (pocket.length) {
            case 4:
                playerCount = 4;
                boardCount = 3;
                handCount = 60;
                break;
            case 5:
                playerCount = 5;
                boardCount = 4;
                handCount = 100;
                break;
            case 6:
                playerCount = 6;
                boardCount = 5;
                handCount = 150;
                break;
        }

        long[] result = new long[handCount];
        int handIndex = 0;
        for (int playerIndex1 = 0; playerIndex1 < boardCount; playerIndex1++) {
            for (int playerIndex2 = playerIndex1 + 1; playerIndex2 < playerCount; playerIndex2++) {
                // These loops choose three of the five board cards in increasing index order,
                // giving ten combinations for each pocket pair.
                for (int boardIndex1 = 0; boardIndex1 < 3; boardIndex1++) {
                    for (int boardIndex2 = boardIndex1 + 1; boardIndex2 < 4; boardIndex2++) {
                        for (int boardIndex3 = boardIndex2 + 1; boardIndex3 < 5; boardIndex3++) {
                            long encoded =
                                    0 |
                                    pocket[playerIndex1].toEncoded()  |
                                    pocket[playerIndex2].toEncoded()  |
                                    board[boardIndex1].toEncoded()    |
                                    board[boardIndex2].toEncoded()    |
                                    board[boardIndex3].toEncoded();
                            result[handIndex++] = encoded;
                        }
                    }
                }
            }
        }
        return result;
    }
}
