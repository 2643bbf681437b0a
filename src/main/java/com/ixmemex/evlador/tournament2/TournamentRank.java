/*
 * Holds a player's finish in a tournament and orders finishes by how far down the field they came,
 * relative to field size. The constructor reduces place and entrants to a fraction, 0 for first
 * and 1 for last. That fraction drives both the percentage in toString and the comparison.
 */
package com.ixmemex.evlador.tournament2;

import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Ordering;
import com.evlador.parser.model.PokerNetwork;

import com.ixmemex.evlador.translations.Messages2;

import org.jetbrains.annotations.NotNull;

public class TournamentRank implements Comparable {

  private final int place;              // my place
  private final int entrants;           // how many entrants were there
  private final double placeFraction;   // fraction of the other entrants that placed ahead of me
  private final int prize;
  private final PokerNetwork network;

  public TournamentRank(PokerNetwork network, int place, int entrants, Integer prize) {
    this.network = network;
    this.place = place;
    this.entrants = entrants;
    this.prize = (prize == null) ? 0 : prize;
    // A zero place or zero entrant count means no ranking, and the fraction 1.0 sorts it with last
    // places.
    if (place == 0 || entrants == 0) {
      this.placeFraction = 1.0d;
    }
    else {
      // Place 4 of 10 gives 3/9, about 0.333; first place gives 0.0 whenever there is more than
      // one entrant.
      this.placeFraction = (double) (place - 1) / (double) (entrants - 1);
    }
  }

  @Override
  public final String toString() {
    if (hasPlace()) {
      // The percentage is truncated, so place 4 of 10 prints "4/10 (66%)".
      int percent = (int) ((double) 100 * (1 - placeFraction));
      return place + "/" + entrants + " (" + percent + "%)";
    }
    else
      return Messages2.getMessage("summary.tournament.norankingavailable");
  }


  public boolean hasPlace() {
    return place != 0;
  }

  public double getPlaceFraction() {
    return placeFraction;
  }

  public int getPrize() {
    return prize;
  }

  public PokerNetwork getNetwork() {
    return network;
  }

  /**
   * Lower fraction ranks first. On ties, larger fields come first and then higher place numbers,
   * since both comparisons use reversed natural order.
   */
  public int compareByRank(@NotNull TournamentRank that) {
    return ComparisonChain.start()
            .compare(this.placeFraction, that.placeFraction)
            .compare(this.entrants, that.entrants, Ordering.<Integer>natural().reverse())
            .compare(this.place, that.place, Ordering.<Integer>natural().reverse())
            .result();
  }

  @Override
  public int compareTo(@NotNull Object other) {
    TournamentRank that = (TournamentRank) other;
    return this.compareByRank(that);
  }
}
