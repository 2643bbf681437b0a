/*
 * Turns per-hand-type statistics for pocket pairs into rates and advice. fromStatistics converts
 * each HandTypeStatistics into an immutable HandTypeStats. It also sums preflop raises and VPIP
 * counts across all hand types to get an overall raise-to-VPIP ratio. Finally it records the range
 * of the per-type average takes, widened to include zero. Per-type and overall advice share one
 * text helper and compare against the two thresholds.
 */
package com.ixmemex.evlador.gui.actions.leakdetectors;

import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.ixmemex.evlador.statistics.HandType;
import com.ixmemex.evlador.statistics.HandTypeCategory;
import com.ixmemex.evlador.statistics.HandTypeStatistics;
import com.ixmemex.evlador.translations.Translations;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PocketPairsStats
{
  /**
   * PAIR_THRESHOLD applies to a hand type's VPIP rate; VPIP_THRESHOLD applies to raise-to-VPIP
   * ratios, both per type and overall.
   */
  private final static double PAIR_THRESHOLD = 0.85d;
  private final static double VPIP_THRESHOLD = 0.33d;

  private final List<HandTypeStats> statistics;
  /**
   * Lowest and highest per-type average take, clamped so that the minimum is at most 0 and the
   * maximum at least 0.
   */
  private final double minAdvantage;
  private final double maxAdvantage;
  private final double overallRatio;

  public static final class HandTypeStats
  {
    private final HandType handType;
    private final long hands;
    private final double vpipRate;
    private final double preflopRaiseRate;
    private final double calledRaiseRate;
    private final double sampleRate;

    private HandTypeStats(HandType handType, long hands, double vpipRate, double preflopRaiseRate, double calledRaiseRate, double sampleRate)
    {
      this.handType = handType;
      this.hands = hands;
      this.vpipRate = vpipRate;
      this.preflopRaiseRate = preflopRaiseRate;
      this.calledRaiseRate = calledRaiseRate;
      this.sampleRate = sampleRate;
    }

    public HandType getHandType()
    {
      return handType;
    }

    public long getHands()
    {
      return hands;
    }

    public double getVpipRate()
    {
      return vpipRate;
    }

    public double getPreflopRaiseRate()
    {
      return preflopRaiseRate;
    }

    public double getCalledRaiseRate()
    {
      return calledRaiseRate;
    }

    public double getSampleRate()
    {
      return sampleRate;
    }

    /**
     * The share of voluntary plays that were raises. With vpipRate 0.90 and preflopRaiseRate 0.45
     * the ratio is 0.5, which is above 0.33, so getRaiseAdvice reports good. A zero vpipRate makes
     * the result NaN or infinite.
     */
    public double getRaiseRatio()
    {
      return preflopRaiseRate / vpipRate;
    }

    public String getAdvice()
    {
      // Only hand types in the HIGH__VPIP_POCKET_PAIRS category get VPIP advice; others return
      // empty text. Those that do are judged good when more than 85% of hands were played, so 0.90
      // is good and 0.80 is too low.
      if (!HandTypeCategory.HIGH__VPIP_POCKET_PAIRS.getHandTypes().contains(handType))
      {
        return "";
      }

      return adviceText(vpipRate > PAIR_THRESHOLD);
    }

    public String getRaiseAdvice()
    {
      return adviceText(getRaiseRatio() > VPIP_THRESHOLD);
    }

    public boolean isTooTight()
    {
      // The negated greater-than makes a NaN raise ratio count as too tight. The vpipRate check
      // excludes hand types never played voluntarily.
      return vpipRate > 0 && !(getRaiseRatio() > VPIP_THRESHOLD);
    }

    private static String adviceText(boolean good)
    {
      // Private, but still reachable from the enclosing class, which uses it for the overall
      // advice.
      return Translations.get(good ? "leakdetectors.pocketpairs.good" : "leakdetectors.pocketpairs.toolow");
    }
  }

  private PocketPairsStats(List<HandTypeStats> statistics, double minAdvantage, double maxAdvantage, double overallRatio)
  {
    this.statistics = statistics;
    this.minAdvantage = minAdvantage;
    this.maxAdvantage = maxAdvantage;
    this.overallRatio = overallRatio;
  }

  public static PocketPairsStats fromStatistics(List<HandTypeStatistics> statistics)
  {
    long preflopRaises = 0;
    long vpips = 0;

    List<HandTypeStats> newList = new ArrayList<HandTypeStats>(statistics.size());
    // One pass builds the per-type entries and accumulates the overall raise and VPIP totals.
    for (HandTypeStatistics s : statistics)
    {
      newList.add(toHandStatistics(s));
      preflopRaises += s.getFactCount(HandPlayerFact.PREFLOP_RAISED);
      vpips += s.getFactCount(HandPlayerFact.VPIP);
    }

    List<Double> advantages = new ArrayList<Double>(newList.size());
    for (HandTypeStats s : newList)
    {
      advantages.add(s.getSampleRate());
    }

    // Clamping keeps zero inside the range. Sample rates 3.5 and 7.0 give 0 and 7.0; rates -2 and
    // 4 give -2 and 4; an empty list gives 0 and 0.
    double adjustMin = advantages.isEmpty() ? 0 : Math.min(Collections.min(advantages), 0);
    double adjustMax = advantages.isEmpty() ? 0 : Math.max(Collections.max(advantages), 0);

    // The overall ratio uses summed counts rather than an average of per-type ratios, so hand
    // types with more hands weigh more. With no VPIP hands it is NaN or infinite.
    return new PocketPairsStats(newList, adjustMin, adjustMax,  (double) preflopRaises / vpips);
  }

  private static HandTypeStats toHandStatistics(HandTypeStatistics value)
  {
    // VPIP and raise rates are per hand dealt. The called-raise rate is per opportunity to call a
    // raise. The sample rate is the average take per 100 big blinds.
    final long hands = value.getHandCount();

    return new HandTypeStats(
        value.getSubject(),
        hands,
        (double) value.getFactCount(HandPlayerFact.VPIP) / hands,
        (double) value.getFactCount(HandPlayerFact.PREFLOP_RAISED) / hands,
        (double) value.getFactCount(HandPlayerFact.CALLED_PREFLOP_RAISE) / value.getFactCount(HandPlayerFact.CALLED_PREFLOP_RAISE_OPPORTUNITY),
        value.getAverageTakePer100BB());
  }

  public static double getPairThreshold()
  {
    return PAIR_THRESHOLD;
  }

  public static double getVpipThreshold()
  {
    return VPIP_THRESHOLD;
  }

  public List<HandTypeStats> getStatistics()
  {
    return statistics;
  }

  public double getMinAdvantage()
  {
    return minAdvantage;
  }

  public double getMaxAdvantage()
  {
    return maxAdvantage;
  }

  public double getOverallRatio()
  {
    return overallRatio;
  }

  public String getAdvice()
  {
    return HandTypeStats.adviceText(overallRatio > VPIP_THRESHOLD);
  }
}
