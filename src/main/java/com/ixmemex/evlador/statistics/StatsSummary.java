/*
 * Holds a hand count, a win rate and an optional own spread, and derives the rest on demand:
 * getSpreadPer100 picks the spread, getCertainty passes rate, spread and hands to
 * Certainty.ofAverageTake, and getWinningChance turns rate over standard error into a probability
 * through normalCdf.
 */
package com.ixmemex.evlador.statistics;

/**
 * The hero's win rate over a set of hands: the hand count, big blinds won per 100 hands and the
 * spread (standard deviation) of the win per 100 hands, from which the chance of being a winning
 * player follows.
 */
public class StatsSummary {

    /** Below this many hands the player's own spread is not trusted and the usual one is used. */
    static final long OWN_SPREAD_HANDS = 5000;

    /** The usual spread of a no-limit hold'em player, in big blinds per 100 hands. */
    static final double USUAL_SPREAD_PER_100 = 90.0;

    private final long handCount;
    private final double rate;
    private final double ownSpreadPer100;

    /**
     * @param handCount       hands played
     * @param rate            big blinds won per 100 hands
     * @param ownSpreadPer100 the player's standard deviation per 100 hands, 0 when unknown
     */
    public StatsSummary(long handCount, double rate, double ownSpreadPer100) {
        this.handCount = handCount;
        this.rate = rate;
        this.ownSpreadPer100 = ownSpreadPer100;
    }

    public long getHandCount() {
        return handCount;
    }

    public double getRate() {
        return rate;
    }

    public boolean hasOwnSpread() {
        // Both conditions must hold: 6,000 hands with spread 0 still fall back to 90.
        return handCount >= OWN_SPREAD_HANDS && ownSpreadPer100 > 0;
    }

    public double getSpreadPer100() {
        return hasOwnSpread() ? ownSpreadPer100 : USUAL_SPREAD_PER_100;
    }

    /** The 95% range of the rate. */
    public Certainty getCertainty() {
        return Certainty.ofAverageTake(rate, getSpreadPer100(), handCount);
    }

    /** The chance, 0 to 1, that the true rate is above zero; one half without hands. */
    public double getWinningChance() {
        if (handCount <= 0) {
            return 0.5;
        }
        // hands/100 counts blocks of 100, matching the per-100 units of rate and spread. Example:
        // 10,000 hands, spread 90 and rate 5 give error 9, z 0.556 and a chance of about 0.71.
        final double standardError = getSpreadPer100() / Math.sqrt(handCount / 100.0);
        return normalCdf(rate / standardError);
    }

    /** The standard normal distribution function (Abramowitz and Stegun 7.1.26, error below 1.5e-7). */
    static double normalCdf(double z) {
        // The approximation is for erf on non-negative input, so it runs on |z|/√2 and the sign is
        // restored by symmetry; normalCdf(0) comes out at about 0.5.
        final double x = Math.abs(z) / Math.sqrt(2);
        final double t = 1 / (1 + 0.3275911 * x);
        final double erf = 1 - t * (0.254829592 + t * (-0.284496736 + t * (1.421413741
                + t * (-1.453152027 + t * 1.061405429)))) * Math.exp(-x * x);
        return z >= 0 ? (1 + erf) / 2 : (1 - erf) / 2;
    }
}
