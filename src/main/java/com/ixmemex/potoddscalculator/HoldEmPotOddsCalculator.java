/*
 * Estimates the hero's average pot share in hold'em from repeated random deals, using a generator
 * seeded with 0 so equal inputs give equal results. Each deal completes the board from the unused
 * cards. It seats the hero at 0, known villains next, and random two-card hands in the remaining
 * seats, then scores the hero's share of that deal.
 */
package com.ixmemex.potoddscalculator;

import com.evlador.parser.handenumerator.CardSet;
import com.evlador.parser.handenumerator.HandEnumeratorCard;
import com.evlador.parser.handenumerator.HandEvalOld;
import com.evlador.parser.handenumerator.ImmutableCardSet;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Random;

public class HoldEmPotOddsCalculator extends PotOddsCalculator {

    @Override
    public double doMonteCarloSimulation(MonteCarloSimulationInput input) {
        Random random = new Random(0);
        double sum = 0;
        // Averages the per-deal shares; with zero iterations, 0.0 / 0 yields NaN.
        for (int i = 1; i <= input.getIterations(); i += 1) {
            sum += doMonteCarloIteration(random, input.getPlayerCount(), input.getHeroCards(), input.getBoardCards(), input.getVillainCards(), input.getUnusedCards());
        }
        return sum / input.getIterations();
    }

    private double doMonteCarloIteration(Random random, int totalPlayers, ImmutableCardSet heroCards, ImmutableCardSet boardCards, ImmutableList<ImmutableCardSet> villainCards, ImmutableCardSet unusedCards) {
        // A fresh copy each deal, so drawn cards are removed only for this deal and none is dealt
        // twice within it.
        List<HandEnumeratorCard> randomCards = Lists.newArrayList(unusedCards.getCards());

        // create board
        CardSet b = new CardSet(boardCards);
        while (b.size() < 5) {
            b.add(randomCards.remove(random.nextInt(randomCards.size())));
        }

        long board = HandEvalOld.encode(b);

        long[] villainHands = new long[totalPlayers];
        villainHands[0] = HandEvalOld.encode(heroCards);
        for (int i = 0; i < villainCards.size(); i++) {
            villainHands[i + 1] = HandEvalOld.encode(villainCards.get(i));
        }
        for (int i = villainCards.size() + 1; i < totalPlayers; i++) {
            CardSet c = new CardSet();
            c.add(randomCards.remove(random.nextInt(randomCards.size())));
            c.add(randomCards.remove(random.nextInt(randomCards.size())));
            villainHands[i] = HandEvalOld.encode(c);
        }

        return potResults(totalPlayers, board, villainHands);
    }

    private double potResults(int n, long board, long[] villainHands) {
        int max_idx = 0, max_count = 1;
        int[] cards = new int[n];

        for (int i = 0; i < n; i += 1) {
            // Board and hole masks combine by OR into one seven-card value; a higher score is a
            // better hand.
            long cs = board | villainHands[i];
            int r = HandEvalOld.hand7Eval(cs);
            // Seat 0 is the hero, so any later seat scoring higher makes the share 0 at once.
            if (i > 0 && r > cards[0]) return 0;
            cards[i] = r;
            if (r > max_idx) {
                max_idx = r;
                max_count = 1;
            } else if (r == max_idx) {
                max_count += 1;
            }
        }
        double result;
        // Otherwise the hero holds the top score: if the hero and two villains tie, max_count is 3
        // and the share is 1/3.
        if (max_idx > cards[0]) {
            result = 0;
        } else {
            result = 1.0 / max_count;
        }
        return result;
    }


}
