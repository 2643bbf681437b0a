/*
 * Immutable holder of three blind-steal numbers computed from two HandStatistics sets, with
 * formatting and advice text for the blind-stealing detector. fromStatistics computes the values
 * once. The advice methods and boolean checks then compare them with the threshold and with each
 * other, returning empty text when a needed value is NaN.
 */
package com.ixmemex.evlador.gui.actions.leakdetectors;

import com.ixmemex.evlador.model.HandStatistics;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.NumberFormats;

public final class BlindStealStats
{
  private static final double STEAL_THRESHOLD = 20;

  private final double stealRate;

  private final double overallWinRate;

  private final double stealWinRate;

  private BlindStealStats(double stealRate, double overallWinRate, double stealWinRate)
  {
    this.stealRate = stealRate;
    this.overallWinRate = overallWinRate;
    this.stealWinRate = stealWinRate;
  }

  public static BlindStealStats fromStatistics(HandStatistics overallStats, HandStatistics stealStats)
  {
    // Steal attempts divided by steal opportunities, both taken from the overall statistics.
    double stealRate = overallStats.ratioOf(HandPlayerFact.BLIND_STEAL_ATTEMPT, HandPlayerFact.BLIND_STEAL_ATTEMPT_OPPORTUNITY);
    double overallWinRate = winPercentage(stealStats);
    double stealWinRate = winPercentage(overallStats);

    return new BlindStealStats(stealRate, overallWinRate, stealWinRate);
  }

  /**
   * Scales the statistics' ratio by 100 and divides by the SAT_IN hand count: a ratio of 50 over
   * 1,000 hands gives 5.0. With no SAT_IN hands, the floating-point division gives NaN or an
   * infinity instead of throwing.
   */
  private static double winPercentage(HandStatistics overallStats)
  {
    return 100d * overallStats.getRatio() / overallStats.getFactCount(HandPlayerFact.SAT_IN);
  }

  public String formatStealRate()
  {
    return NumberFormats.getIntegerPercentFormat(true).format(stealRate);
  }

  public String formatOverallWinRate()
  {
    return NumberFormats.getTwoDecimalNumberFormat().format(overallWinRate);
  }

  public String formatStealWinRate()
  {
    return NumberFormats.getTwoDecimalNumberFormat().format(stealWinRate);
  }

  public String getStealAdvice()
  {
    // A NaN steal rate yields empty advice text.
    if (Double.isNaN(stealRate))
    {
      return "";
    }

    return stealRate < STEAL_THRESHOLD ? Translations.get("leakdetectors.blindstealing.notstealingenough") : Translations.get("leakdetectors.blindstealing.goodstealing");
  }

  public String getTakeAdvice()
  {
    if (hasMissingValues())
    {
      return "";
    }

    // Both badtake1 and goodtake embed the formatted stealWinRate.
    return overallWinRate <= stealWinRate ? Translations.get("leakdetectors.blindstealing.badtake1", formatStealWinRate()) : Translations.get("leakdetectors.blindstealing.goodtake", formatStealWinRate());
  }

  public String getNoTakeAdvice()
  {
    // Returns badtake2 only in the case where getTakeAdvice chooses badtake1, so the two advice
    // lines appear together.
    if (hasMissingValues() || overallWinRate > stealWinRate)
    {
      return "";
    }

    return Translations.get("leakdetectors.blindstealing.badtake2");
  }

  /**
   * Same test as getStealAdvice, so a NaN rate never counts as not stealing enough.
   */
  public boolean isNotStealingEnough()
  {
    return !Double.isNaN(stealRate) && stealRate < STEAL_THRESHOLD;
  }

  /**
   * Same condition that selects badtake1 and badtake2.
   */
  public boolean isBadTake()
  {
    return !hasMissingValues() && overallWinRate <= stealWinRate;
  }

  public double getStealRate()
  {
    return stealRate;
  }

  public double getOverallWinRate()
  {
    return overallWinRate;
  }

  public double getStealWinRate()
  {
    return stealWinRate;
  }

  public static double getStealThreshold()
  {
    return STEAL_THRESHOLD;
  }

  private boolean hasMissingValues()
  {
    return Double.isNaN(stealWinRate) || Double.isNaN(overallWinRate);
  }
}
