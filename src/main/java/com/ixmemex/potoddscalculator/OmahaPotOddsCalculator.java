/*
 * Estimates the hero's average pot share in Omaha from repeated random deals seeded with 0. Each
 * deal copies the hero's four cards to seat 0 and puts known villains next. It fills the board to
 * five cards and gives the remaining seats four random cards each, all drawn from a per-deal copy
 * of the unused cards. A player's score is the best of 60 hands made from exactly two hole cards
 * and three board cards. The hero gets 0 if beaten, else an equal share with those tied at the
 * top.
 */
package com.ixmemex.potoddscalculator;

import com.evlador.parser.handenumerator.CardSet;
import com.evlador.parser.handenumerator.HandEnumeratorCard;
import com.evlador.parser.handenumerator.HandEvalOld;
import com.evlador.parser.handenumerator.ImmutableCardSet;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Random;

public class OmahaPotOddsCalculator extends PotOddsCalculator {

    @Override
    public double doMonteCarloSimulation(MonteCarloSimulationInput input) {
        Random random = new Random(0);
        double sum = 0;
        for (int i = 1; i <= input.getIterations(); i += 1) {
            sum += doMonteCarloIteration(random, input);
        }
        // Zero iterations gives 0.0 / 0, which is NaN.
        return sum / input.getIterations();
    }

    private double doMonteCarloIteration(Random random, MonteCarloSimulationInput input) {
        int totalPlayers = input.getPlayerCount();
        ImmutableList<ImmutableCardSet> villainCards = input.getVillainCards();

        CardSet[] playerCards = preparePlayerCards(totalPlayers, input.getHeroCards(), villainCards);
        List<HandEnumeratorCard> randomCards = Lists.newArrayList(input.getUnusedCards().getCards());

        HandEnumeratorCard[] boardSet = new HandEnumeratorCard[5];
        int idx = 0;
        // Known board cards fill the front slots, and only the missing slots are drawn at random.
        for (HandEnumeratorCard c : input.getBoardCards().getCards()) {
            boardSet[idx++] = c;
        }
        while (idx < 5) {
            boardSet[idx++] = randomCards.remove(random.nextInt(randomCards.size()));
        }
        CardSet board = new CardSet(boardSet);

        // Seats after the known villains get random hands, so every seat is filled before
        // calculateResult checks for four cards each.
        for (int i = villainCards.size() + 1; i < totalPlayers; i += 1) {
            HandEnumeratorCard[] pcx = new HandEnumeratorCard[4];
            for (int j = 0; j < 4; j++) {
                pcx[j] = randomCards.remove(random.nextInt(randomCards.size()));
            }
            CardSet pc = new CardSet(pcx);
            playerCards[i] = pc;
        }

        return calculateResult(totalPlayers, playerCards, board);
    }

    private CardSet[] preparePlayerCards(int totalPlayers, CardSet heroCards, ImmutableList<ImmutableCardSet> villainCards) {
        CardSet[] playerCards = new CardSet[totalPlayers];
        playerCards[0] = new CardSet(heroCards);
        for (int i = 0; i < villainCards.size(); i += 1) {
            playerCards[i + 1] = villainCards.get(i);
        }
        return playerCards;
    }

    private double calculateResult(int totalPlayers, CardSet[] playerCards, CardSet board) {
        for (CardSet playerCard : playerCards) {
            Preconditions.checkArgument(playerCard.size() == 4);
        }
        Preconditions.checkArgument(board.size() == 5);

        int rank_idx = 0;
        int rank_count = 1;
        int[] rankings = new int[totalPlayers];
        boolean busted = false;

        for (int i = 0; i < totalPlayers; i += 1) {
            long[] hands = enumerateHands(playerCards[i].toArray(), board.toArray());
            int r = evaluate(hands);

            // A later seat outscoring the hero ends the loop early, leaving the remaining rankings
            // unfilled and unread.
            if (i > 0 && r > rankings[0]) {
                busted = true;
                break;
            }

            rankings[i] = r;

            if (r > rank_idx) {
                rank_idx = r;
                rank_count = 1;
            } else if (r == rank_idx) {
                rank_count += 1;
            }
        }

        double result;
        if (busted) {
            result = 0;
        } else if (rank_idx > rankings[0]) {
            result = 0;
        } else {
            // The hero holds the top score; with one tying villain, rank_count is 2 and the share
            // is 0.5.
            result = 1.0 / rank_count;
        }

        return result;
    }

    /**
     * Returns the highest hand5Eval score among the given hands, starting from 0.
     */
    private int evaluate(long[] hands) {
        int rank = 0;
        for (long h : hands) {
            int r = HandEvalOld.hand5Eval(h);
            if (r > rank) rank = r;
        }
        return rank;
    }

    public static long[] enumerateHands(HandEnumeratorCard[] holeCards, HandEnumeratorCard[] boardCards) {
        Preconditions.checkArgument(holeCards.length == 4 );
        Preconditions.checkArgument(boardCards.length == 5 );

        // C(4,2) * C(5,3) = 6 * 10 = 60 combinations, so idx ends at 60; the first uses hole cards
        // 0 and 1 with board cards 0, 1 and 2.
        long hands[] = new long[60];

        int idx = 0;
        // choose 2 from hole cards
        for (int h1 = 0; h1 < 3; h1++)
            for (int h2 = h1 + 1; h2 < 4; h2++) {
                // choose 3 from board cards
                for (int b1 = 0; b1 < 3; b1++)
                    for (int b2 = b1 + 1; b2 < 4; b2++)
                        for (int b3 = b2 + 1; b3 < 5; b3++) {
                            // The five encoded cards combine by OR into one mask for hand5Eval.
                            long h = 0;
                            h |= holeCards[h1].toEncoded();
                            h |= holeCards[h2].toEncoded();
                            h |= boardCards[b1].toEncoded();
                            h |= boardCards[b2].toEncoded();
                            h |= boardCards[b3].toEncoded();
                            hands[idx++] = h;
                        }
            }
        return hands;
    }

}
