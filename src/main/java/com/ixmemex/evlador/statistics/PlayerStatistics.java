/*
 * Aggregates hand-fact counts and money totals for one subject, and derives percentages, ratios
 * and per-hand rates from them. Every count-based figure reads through getCount, so a fact missing
 * from the counts reads as 0. The money figures come straight from the HandFacts value held in
 * stats, which updateTotals replaces as a whole. Many getters are aliases that delegate to a small
 * core of computations. Ordering compares subjects only, while equality compares subject and
 * stats.
 */
package com.ixmemex.evlador.statistics;

import com.ixmemex.evlador.customformulas.CustomFormula2;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import org.joda.time.DateTime;
import org.jetbrains.annotations.NotNull;

/**
 * Shared base for aggregated counts keyed by a subject; equality and hashing use only the subject
 * and the counts, not time or the tournament flag.
 */
public class PlayerStatistics<T> implements Comparable {
  /**
   * Never null. It is part of equality and hashing, and the only input to ordering.
   */
  private final T subject;
  /**
   * Stored without a null check and left out of equals and hashCode.
   */
  private final DateTime time;
  private final boolean tournament;
  /**
   * Not final because updateTotals swaps in a new HandFacts instead of changing the existing one.
   */
  private HandFacts stats;
  /**
   * Each setter replaces this list with a new CopyOnWriteArrayList instead of changing the current
   * one.
   */
  private CopyOnWriteArrayList<CustomFormula2> customFormulas = new CopyOnWriteArrayList<>(Collections.emptyList());

  /**
   * Throws NullPointerException when subject or stats is null, so every other method can use both
   * without checking.
   */
  public PlayerStatistics(T subject, DateTime time, boolean tournament, HandFacts stats) {
    this.time = time;
    this.tournament = tournament;
    this.subject = Objects.requireNonNull(subject);
    this.stats = Objects.requireNonNull(stats);
  }

  public List<CustomFormula2> getCustomFormulas() {
    // Returns a snapshot copy, so callers cannot change the stored list.
    return customFormulas.isEmpty() ? Collections.emptyList() : customFormulas.stream().toList();
  }
  
  /**
   * Copies the given elements into a new list, so later changes to loadMany are not seen here; a
   * null argument throws NullPointerException.
   */
  public void setCustomFormulas(List<CustomFormula2> loadMany) {
    this.customFormulas = new CopyOnWriteArrayList<>(loadMany);
  }

  /**
   * Writes to the same list as setCustomFormulas, so whichever setter runs last wins.
   */
  public void setFormulaResults(List<CustomFormula2> results) {
    setCustomFormulas(results);
  }
  
  /**
   * The HandFacts constructor receives take before rake, the reverse of this method's parameter
   * order.
   */
  public void updateTotals(long rake, long take) {
    // Replaces the rake and take but keeps the fact counts and big blinds won.
    this.stats = new HandFacts(stats.getFactCounts(), take, rake, stats.getBigBlindsWon());
  }

  public HandFacts getStats() {
    return this.stats;
  }

  public T getSubject() {
    return subject;
  }

  /**
   * getKey and getType return the same subject as getSubject.
   */
  public T getKey() {
    return subject;
  }

  public T getType() {
    return subject;
  }

  public boolean isTournament() {
    return tournament;
  }

  /** Tournament figures count the hands sat out as well as those sat in. */
  public boolean tracksSittingOut() {
    return tournament;
  }

  public boolean isWon() {
    return isTournament();
  }

  /**
   * Every count-based statistic in this class reaches the fact counts through this method.
   */
  public int getCount(HandPlayerFact factorA) {
    Integer a = stats.getFactCounts().get(factorA);
    // A fact missing from the counts is treated as 0.
    return a == null ? 0 : a;
  }

  /**
   * getFactCount, countFact, count and getValue all return getCount unchanged.
   */
  public int getFactCount(HandPlayerFact fact) {
    return getCount(fact);
  }

  public int countFact(HandPlayerFact fact) {
    return getCount(fact);
  }

  public int count(HandPlayerFact fact) {
    return getCount(fact);
  }

  public int getValue(HandPlayerFact fact) {
    return getCount(fact);
  }

  /** Hands in which the player was seen. */
  public int getHandCount() {
    return getCount(HandPlayerFact.TIMES_SEEN);
  }

  /**
   * Builds raw counts rather than a quotient; for example, 3 and 10 give "3/10", and a missing
   * fact prints as 0.
   */
  public String formatRatio(HandPlayerFact factorA, HandPlayerFact factorB) {
    return getCount(factorA) + "/" + getCount(factorB);
  }

  public double getPercentage(HandPlayerFact factorA, HandPlayerFact factorB) {
    int a = getCount(factorA);
    int b = getCount(factorB);
    // A zero denominator gives NaN or Infinity, not 0; for example 0/0 gives NaN.
    return Percentages.percentOf(a, b);
  }

  /**
   * Zero counts still give a finite result here, because the denominator is at least 2.
   */
  public double getAdjustedPercentage(HandPlayerFact factorA, HandPlayerFact factorB) {
    // Adds one to the numerator and two to the denominator, so empty data gives 50%; for example,
    // 3 of 4 gives 4/6, about 66.7%.
    int a = getCount(factorA) + 1;
    int b = getCount(factorB) + 2;
    return Percentages.percentOf(a, b);
  }

  public long getTake() {
    return stats.getTake();
  }

  public long getRake() {
    return stats.getRake();
  }

  /**
   * For example, 50 big blinds won over 200 hands sat in gives 0.25.
   */
  public double getAverageTakePer100BB() {
    double bigBlindsWon = stats.getBigBlindsWon();
    // Despite its name, this holds the SAT_IN count, not a count of hands won.
    double handsWon = getSatIn();
    // Divides big blinds won by the number of hands sat in, with no zero guard, so 0 hands gives
    // NaN or Infinity.
    return bigBlindsWon / handsWon;
  }

  public double getRatio(HandPlayerFact factorA, HandPlayerFact factorB) {
    double a = getCount(factorA);
    double b = getCount(factorB);
    // The same applies to getRatio, getPreflopRaiseRatio and getAggressionFactor when their
    // divisor is 0.
    return a / b;
  }

  public double getPreflopRaiseRatio() {
    int raised = getCount(HandPlayerFact.PREFLOP_RAISED);
    // Raised hands over voluntary hands without a raise; for example, 10 raised out of 30 VPIP
    // gives 10/20 = 0.5.
    return 1.0 * raised / (getCount(HandPlayerFact.VPIP) - raised);
  }

  /**
   * Postflop bets or raises divided by postflop calls; for example, 12 over 6 gives 2.0. The 1.0
   * factor forces floating-point division.
   */
  public double getAggressionFactor() {
    return 1.0 * getCount(HandPlayerFact.POSTFLOP_BET_OR_RAISED) / getCount(HandPlayerFact.POST_FLOP_CALLED);
  }

  /**
   * Preflop raise, VPIP and flop-seen percentages all use hands sat in as the denominator.
   */
  public double getPreflopRaisePercent() {
    return getPercentage(HandPlayerFact.PREFLOP_RAISED, HandPlayerFact.SAT_IN);
  }

  public double getVpipPercent() {
    return getPercentage(HandPlayerFact.VPIP, HandPlayerFact.SAT_IN);
  }

  public double getFlopSeenPercent() {
    return getPercentage(HandPlayerFact.FLOP_SEEN, HandPlayerFact.SAT_IN);
  }

  /**
   * Measured against flops seen, not hands sat in.
   */
  public double getWentToShowdownPercent() {
    return getPercentage(HandPlayerFact.WENT_TO_SHOWDOWN, HandPlayerFact.FLOP_SEEN);
  }

  public double getAggressionFrequency() {
    return getPercentage(HandPlayerFact.POSTFLOP_BET_OR_RAISED, HandPlayerFact.POST_FLOP_CALL_OR_FOLD_OR_BET_OR_RAISE);
  }

  /**
   * From here on, each percentage divides an action count by the count of times the player faced
   * that chance to act.
   */
  public double getCalledPreflopRaisePercent() {
    return getPercentage(HandPlayerFact.CALLED_PREFLOP_RAISE,
        HandPlayerFact.CALLED_PREFLOP_RAISE_OPPORTUNITY);
  }

  public double getBlindStealPercent() {
    return getPercentage(HandPlayerFact.BLIND_STEAL_ATTEMPT,
        HandPlayerFact.BLIND_STEAL_ATTEMPT_OPPORTUNITY);
  }

  public double getFoldedToBlindStealPercent() {
    return getPercentage(HandPlayerFact.FOLDED_TO_STEAL_ATTEMPT_BIG_BLIND,
        HandPlayerFact.FACING_STEAL_ATTEMPT_BIG_BLIND);
  }

  public double getCheckRaisedPercent() {
    return getPercentage(HandPlayerFact.CHECK_RAISED, HandPlayerFact.CHECK_RAISED_OPPORTUNITY);
  }

  public double getCheckFoldedPercent() {
    return getPercentage(HandPlayerFact.CHECK_FOLDED, HandPlayerFact.CHECK_FOLDED_OPPORTUNITY);
  }

  public double getThreeBetPercent() {
    return getPercentage(HandPlayerFact.THREE_BET_PREFLOP, HandPlayerFact.THREE_BET_PREFLOP_OPPORTUNITY);
  }

  public double getFoldedToThreeBetPercent() {
    return getPercentage(HandPlayerFact.FOLDED_TO_PREFLOP_THREE_BET, HandPlayerFact.FOLDED_TO_PREFLOP_THREE_BET_OPPORTUNITY);
  }

  public double getFourBetPercent() {
    return getPercentage(HandPlayerFact.FOUR_BET_PREFLOP, HandPlayerFact.FOUR_BET_PREFLOP_OPPORTUNITY);
  }

  public double getFoldedToFourBetPercent() {
    return getPercentage(HandPlayerFact.FOLDED_TO_PREFLOP_FOUR_BET, HandPlayerFact.FOLDED_TO_PREFLOP_FOUR_BET_OPPORTUNITY);
  }

  public double getContinuationBetFlopPercent() {
    return getPercentage(HandPlayerFact.CONTINUATION_BET_FLOP, HandPlayerFact.CONTINUATION_BET_FLOP_OPPORTUNITY);
  }

  public double getContinuationBetTurnPercent() {
    return getPercentage(HandPlayerFact.CONTINUATION_BET_TURN, HandPlayerFact.CONTINUATION_BET_TURN_OPPORTUNITY);
  }

  public double getFoldedToContinuationBetFlopPercent() {
    return getPercentage(HandPlayerFact.FOLDED_TO_CONTINUATION_BET_ON_FLOP, HandPlayerFact.FACING_CONTINUATION_BET_ON_FLOP);
  }

  public double getFoldedToContinuationBetTurnPercent() {
    return getPercentage(HandPlayerFact.FOLDED_TO_CONTINUATION_BET_ON_TURN,
        HandPlayerFact.FACING_CONTINUATION_BET_ON_TURN);
  }

  public double getDonkBetFlopPercent() {
    return getPercentage(HandPlayerFact.DONK_BET_FLOP, HandPlayerFact.DONK_BET_FLOP_OPPORTUNITY);
  }

  public double getSqueezeBetPercent() {
    return getPercentage(HandPlayerFact.SQUEEZE_BET, HandPlayerFact.SQUEEZE_BET_OPPORTUNITY);
  }

  /**
   * Widens the int count to long for the money arithmetic that divides by it.
   */
  public long getSatIn() {
    return getCount(HandPlayerFact.SAT_IN);
  }

  public long getTakePer100Hands() {
    long hands = getSatIn();
    // Unlike the percentage and ratio methods, this one guards against zero hands and returns 0.
    if (hands == 0) {
      return 0;
    }
    // Integer division truncates; for example, a take of 250 over 3 hands gives 25000/3 = 8333.
    return getTake() * 100 / hands;
  }

  public double getWonAtShowdownPercent() {
    return getPercentage(HandPlayerFact.WON_AT_SHOWDOWN, HandPlayerFact.WENT_TO_SHOWDOWN);
  }

  /**
   * Uses flops seen as the denominator, the same as getWentToShowdownPercent.
   */
  public double getWonWithoutShowdownPercent() {
    return getPercentage(HandPlayerFact.WON_WITHOUT_SHOWDOWN, HandPlayerFact.FLOP_SEEN);
  }

  /**
   * getWinnings, getTotalWinnings and getNetWon return the take unchanged, while getRakePaid and
   * getTotalRake return the rake.
   */
  public long getWinnings() {
    return getTake();
  }

  public long getTotalWinnings() {
    return getTake();
  }

  public long getNetWon() {
    return getTake();
  }

  public long getRakePaid() {
    return getRake();
  }

  public long getTotalRake() {
    return getRake();
  }

  /**
   * Returns the truncated long from getTakePer100Hands.
   */
  public long getWinningPercent() {
    return getTakePer100Hands();
  }

  public long getRawTakePer100Hands() {
    return getTakePer100Hands();
  }

  /**
   * Widening to double cannot restore the fraction that the integer division has already dropped.
   */
  public double getWinningsPer100Hands() {
    return getTakePer100Hands();
  }

  /**
   * getPerHandAverage, getAverageTake, getAverageTakeInBigBlinds and getWinRate all return
   * getAverageTakePer100BB unchanged.
   */
  public double getPerHandAverage() {
    return getAverageTakePer100BB();
  }

  public double getAverageTake() {
    return getAverageTakePer100BB();
  }

  public double getAverageTakeInBigBlinds() {
    return getAverageTakePer100BB();
  }

  /** Big blinds won per 100 hands. */
  public double getWinRate() {
    return getAverageTakePer100BB();
  }

  /**
   * Each rate or percentage alias below returns its matching percent method unchanged.
   */
  public double getVpipRate() {
    return getVpipPercent();
  }

  public double getVpip() {
    return getVpipPercent();
  }

  public double getPreflopRaiseRate() {
    return getPreflopRaisePercent();
  }

  public double getPreflopRaisedPercentage() {
    return getPreflopRaisePercent();
  }

  public double getCalledPreflopRaiseRate() {
    return getCalledPreflopRaisePercent();
  }

  public double getPreflopCalledPercentage() {
    return getCalledPreflopRaisePercent();
  }

  public double getFlopSeenRate() {
    return getFlopSeenPercent();
  }

  public double getFlopsSeenPercentage() {
    return getFlopSeenPercent();
  }

  public double getShowdownRate() {
    return getWentToShowdownPercent();
  }

  public double getWentToShowdown() {
    return getWentToShowdownPercent();
  }

  public double getShowdownWinRate() {
    return getWonAtShowdownPercent();
  }

  public double getWonAtShowdown() {
    return getWonAtShowdownPercent();
  }

  public double getNonShowdownWinRate() {
    return getWonWithoutShowdownPercent();
  }

  public double getWonWithoutShowdown() {
    return getWonWithoutShowdownPercent();
  }

  public double getPostflopAggressionRate() {
    return getAggressionFrequency();
  }

  public double getBlindStealRate() {
    return getBlindStealPercent();
  }

  public double getBlindStealPercentage() {
    return getBlindStealPercent();
  }

  public double getCheckRaiseRate() {
    return getCheckRaisedPercent();
  }

  public double getCheckRaisedPercentage() {
    return getCheckRaisedPercent();
  }

  public double getCheckFoldRate() {
    return getCheckFoldedPercent();
  }

  public double getCheckFoldedPercentage() {
    return getCheckFoldedPercent();
  }

  public double getThreeBetRate() {
    return getThreeBetPercent();
  }

  public double getThreeBetPercentage() {
    return getThreeBetPercent();
  }

  public double getContinuationBetFlopRate() {
    return getContinuationBetFlopPercent();
  }

  public double getDonkBetRate() {
    return getDonkBetFlopPercent();
  }

  public double getSqueezeRate() {
    return getSqueezeBetPercent();
  }

  public double getSqueezeBetPreflop() {
    return getSqueezeBetPercent();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // The getClass test means a subclass instance never equals a plain PlayerStatistics, even when
    // subject and stats match.
    if (o == null || getClass() != o.getClass()) return false;

    PlayerStatistics other = (PlayerStatistics) o;

    return subject.equals(other.subject) && stats.equals(other.stats);
  }

  /**
   * Combines the same two fields as equals, so equal objects always get the same hash.
   */
  @Override
  public int hashCode() {
    int result = subject.hashCode();
    result = 31 * result + stats.hashCode();
    return result;
  }

  public DateTime getTime() {
    return time;
  }

  /**
   * Stats are ignored here, so compareTo can return 0 for two objects that equals treats as
   * different. A Comparable subject receives the other subject directly, so mixed subject types
   * can throw ClassCastException.
   */
  public int compareSubjects(@NotNull PlayerStatistics<T> o) {
    // Non-Comparable subjects fall back to comparing their toString values.
    if (subject instanceof Comparable) {
      return ((Comparable) subject).compareTo(o.getSubject());
    } else {
      return getSubject().toString().compareTo(o.getSubject().toString());
    }
  }

  @Override
  public int compareTo(@NotNull Object o) {
    // Throws ClassCastException when o is not a PlayerStatistics.
    return compareSubjects((PlayerStatistics<T>) o);
  }
}
