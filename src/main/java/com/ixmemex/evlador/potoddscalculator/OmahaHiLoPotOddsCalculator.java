/*
 * Estimates hero's share of the low half of an Omaha hi-lo pot by Monte Carlo simulation. Each
 * iteration deals the missing board cards and unknown villain hands at random from the unused
 * cards. It then compares each player's best low, made of five distinct values all at most 8. Hero
 * gets nothing if beaten and an equal share on a tie, and the shares are averaged over all
 * iterations.
 */
package com.ixmemex.evlador.potoddscalculator;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.evlador.parser.handenumerator.CardSet;
import com.evlador.parser.handenumerator.HandEnumeratorCard;
import com.evlador.parser.handenumerator.ImmutableCardSet;

import java.util.List;
import java.util.Random;

public class OmahaHiLoPotOddsCalculator extends OmahaPotOddsCalculator {

  /**
   * This sentinel is above any real mask, so a hand with no qualifying low loses every comparison.
   */
  private static final int NO_QUALIFYING_LOW = Integer.MAX_VALUE;

  @Override
  public double doMonteCarloSimulationLow(final MonteCarloSimulationInput input) {
    // The fixed seed makes the same input always yield the same estimate; zero iterations gives
    // 0/0, which is NaN.
    final Random random = new Random(0);
    double totalEquity = 0.0D;
    for (int i = 1; i <= input.getIterations(); i++) {
      totalEquity += doMonteCarloIterationLow(random, input);
    }
    return totalEquity / input.getIterations();
  }

  private double doMonteCarloIterationLow(final Random random, final MonteCarloSimulationInput input) {
    final int playerCount = input.getPlayerCount();
    final ImmutableList<ImmutableCardSet> villainCards = input.getVillainCards();

    CardSet[] playerCardSets = preparePlayerCards(playerCount, input.getHeroCards(), villainCards);
    List<HandEnumeratorCard> shuffleableCards = Lists.newArrayList(input.getUnusedCards().getCards());

    HandEnumeratorCard[] boardCards;

    // first, assign remaining cards to the board
    int count = 0;
    boardCards = new HandEnumeratorCard[5];
    for (HandEnumeratorCard boardCard : input.getBoardCards().getCards()) {
      boardCards[count++] = boardCard;
    }
    while (count < 5) {
      // Removing each drawn card from the list keeps it from being dealt twice, to the board or to
      // a player.
      boardCards[count++] = shuffleableCards.remove(random.nextInt(shuffleableCards.size()));
    }
    CardSet boardCardSet = new CardSet(boardCards);

    // second, assign remaining cards to each player
    for (int i = villainCards.size() + 1; i < playerCount; i++) {
      HandEnumeratorCard[] vc = new HandEnumeratorCard[4];
      for (int j = 0; j < 4; j++) {
        vc[j] = shuffleableCards.remove(random.nextInt(shuffleableCards.size()));
      }
      playerCardSets[i] = new CardSet(vc);
    }
    return calculateResultForLowHand(playerCount, playerCardSets, boardCardSet);
  }

  private double calculateResultForLowHand(final int playerCount, final CardSet[] playerCardSets, final CardSet boardCardSet) {
    for (CardSet playerCardSet : playerCardSets) {
      Preconditions.checkArgument(playerCardSet.size() >= (4) && playerCardSet.size() <= 6);
    }
    Preconditions.checkArgument(boardCardSet.size() == 5);

    final int firstPlayerBest = bestLowHand(playerCardSets[0], boardCardSet);
    // A hero without a qualifying low wins none of the low half, whatever the villains hold.
    if (firstPlayerBest == NO_QUALIFYING_LOW) {
      return 0.0D;
    }

    int playersWithEqualHand = 1;
    for (int i = 1; i < playerCount; i++) {
      int villainBest = bestLowHand(playerCardSets[i], boardCardSet);
      // Any villain with a strictly lower mask takes the whole low half; equal masks split it,
      // e.g. hero tied with two villains gets 1/3.
      if (villainBest < firstPlayerBest) {
        return 0.0D;
      }
      else if (villainBest == firstPlayerBest) {
        playersWithEqualHand++;
      }
    }
    return (1.0D / playersWithEqualHand);
  }

  private int bestLowHand(final CardSet playerCards, final CardSet boardCards) {
    HandEnumeratorCard[] playerCardArray = playerCards.toArray();
    HandEnumeratorCard[] boardCardArray = boardCards.toArray();
    int bestLowHand = NO_QUALIFYING_LOW;
    // Exactly two hole cards and three board cards are used, so four hole cards and a five-card
    // board give 6 × 10 = 60 combinations.
    for (int i = 0; i < playerCardArray.length - 1; i++) {
      for (int j = i + 1; j < playerCardArray.length; j++) {
        for (int k = 0; k < boardCardArray.length - 2; k++) {
          for (int l = k + 1; l < boardCardArray.length - 1; l++) {
            for (int m = l + 1; m < boardCardArray.length; m++) {
              final int lowHandValue = lowValue(playerCardArray[i], playerCardArray[j], boardCardArray[k], boardCardArray[l], boardCardArray[m]);
              if (lowHandValue < bestLowHand) {
                bestLowHand = lowHandValue;
              }
            }
          }
        }
      }
    }
    return bestLowHand;
  }

  @SuppressWarnings("ConstantConditions")
  private static int lowValue(HandEnumeratorCard... cards) {
    int mask = 0;
    for (HandEnumeratorCard card : cards) {
      // An ace counts as 1, and any value above 8 disqualifies the whole combination at once.
      int rankOrdinal = card.getRank() == HandEnumeratorCard.Rank.ACE ? 1 : card.getRank().ordinal() + 2;
      if (rankOrdinal > 8) {
        return NO_QUALIFYING_LOW;
      }
      mask |= (1 << rankOrdinal);
    }
    // Five set bits mean five distinct values, so pairs fail. Masks compare highest bit first, so
    // a lower mask is a better low: values 1 to 5 give 2+4+8+16+32 = 62, which beats 1,2,3,4,6 at
    // 94.
    return Integer.bitCount(mask) == 5 ? mask : NO_QUALIFYING_LOW;
  }

}
