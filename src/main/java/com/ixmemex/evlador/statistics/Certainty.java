/*
 * Two factories do the work, of for counts and ofAverageTake for averages; each computes a
 * half-width, grades it through grade against that kind's two limits, and counts the further hands
 * needed to reach the settled limit. estimate, forRatio, forCounts and forAverage only forward to
 * them, and the getters return fields fixed at construction.
 */
package com.ixmemex.evlador.statistics;

/**
 * How far a figure can be trusted for the sample behind it: its 95% range, a grade, and how many
 * more hands it takes until the range is narrow enough to call the figure settled.
 * <p>
 * Percentages use the Agresti-Coull range of numerator over denominator, in percent. Average wins
 * in big blinds per 100 hands use the normal range of the rate for the given spread per 100 hands.
 */
public final class Certainty {

    /** Page scripts read the ordinal; keep this order. */
    public enum Grade {
        TOO_EARLY,
        MOVING,
        SETTLED
    }

    /**
     * The two-sided 95% normal quantile; it sets both the range width and the settled-sample sums.
     */
    private static final double Z = 1.96;

    /** Half-widths, in percentage points, above which a percentage is too early or still moving. */
    private static final double PERCENT_TOO_EARLY = 10.0;
    private static final double PERCENT_SETTLED = 2.5;

    /** Half-widths, in big blinds per 100 hands, for an average win. */
    private static final double AVERAGE_TOO_EARLY = 20.0;
    private static final double AVERAGE_SETTLED = 5.0;

    private final double value;
    private final double low;
    private final double high;
    private final long sampleSize;
    private final long settleCount;
    private final Grade grade;

    private Certainty(double value, double low, double high, long sampleSize, long settleCount, Grade grade) {
        this.value = value;
        this.low = low;
        this.high = high;
        this.sampleSize = sampleSize;
        this.settleCount = settleCount;
        this.grade = grade;
    }

    /**
     * The certainty of the percentage numerator / denominator; handsSeen converts the
     * opportunities still needed into hands.
     */
    public static Certainty of(long numerator, long denominator, long handsSeen) {
        // No opportunities: every figure is NaN, the sample 0 and the grade TOO_EARLY.
        if (denominator <= 0) {
            return new Certainty(Double.NaN, Double.NaN, Double.NaN, 0, 0, Grade.TOO_EARLY);
        }
        // The reported value is the plain ratio, while the range is centred on the adjusted p
        // below, so it need not sit symmetrically around the value.
        final double value = numerator * 100.0 / denominator;
        final double n = denominator + Z * Z;
        // Worked example: 30 of 100 gives n = 103.84, p = 0.3074 and a half-width of 8.87 points,
        // so the range is 21.9 to 39.6 and the grade MOVING.
        final double p = (numerator + Z * Z / 2) / n;
        final double half = Z * Math.sqrt(p * (1 - p) / n) * 100.0;
        // Clamped to 0 to 100 while grading uses the unclamped half: 0 of 10 gives half 18.2 and
        // range 0 to 32.1, so getRange reports 16.0.
        final double low = Math.max(0.0, p * 100.0 - half);
        final double high = Math.min(100.0, p * 100.0 + half);
        // Opportunities for which the half-width falls to the settled limit, in hands at the rate
        // the opportunities came so far.
        final double neededOpportunities = p * (1 - p) * Math.pow(Z * 100.0 / PERCENT_SETTLED, 2) - n;
        // Without handsSeen the count stays in opportunities. With 500 hands behind the 100
        // opportunities above, each costs 5 hands: about 1,205 more opportunities, or 6,025 hands.
        final double handsPerOpportunity = handsSeen > 0 ? (double) handsSeen / denominator : 1.0;
        final long settle = neededOpportunities > 0 ? (long) Math.ceil(neededOpportunities * handsPerOpportunity) : 0;
        return new Certainty(value, low, high, denominator, settle, grade(half, PERCENT_TOO_EARLY, PERCENT_SETTLED));
    }

    public static Certainty estimate(long numerator, long denominator, long handsSeen) {
        return of(numerator, denominator, handsSeen);
    }

    public static Certainty forRatio(long numerator, long denominator, long handsSeen) {
        return of(numerator, denominator, handsSeen);
    }

    public static Certainty forCounts(long successes, long trials, long handsSeen) {
        return of(successes, trials, handsSeen);
    }

    /**
     * The certainty of an average win in big blinds per 100 hands, for a spread (standard
     * deviation) per 100 hands over the given number of hands.
     */
    public static Certainty ofAverageTake(double ratePer100, double spreadPer100, long hands) {
        if (hands <= 0 || Double.isNaN(ratePer100)) {
            return new Certainty(Double.NaN, Double.NaN, Double.NaN, 0, 0, Grade.TOO_EARLY);
        }
        // Example: rate 5, spread 90 and 10,000 hands give half 17.64, an unclamped range of
        // -12.64 to 22.64, and the grade MOVING.
        final double half = Z * spreadPer100 / Math.sqrt(hands / 100.0);
        // Hands at which half equals 5: 100 × (1.96 × 90 / 5)² is about 124,468, so 114,468 more
        // in the example.
        final double neededHands = 100.0 * Math.pow(Z * spreadPer100 / AVERAGE_SETTLED, 2) - hands;
        final long settle = neededHands > 0 ? (long) Math.ceil(neededHands) : 0;
        return new Certainty(ratePer100, ratePer100 - half, ratePer100 + half, hands, settle,
                grade(half, AVERAGE_TOO_EARLY, AVERAGE_SETTLED));
    }

    public static Certainty forAverage(double ratePer100, double spreadPer100, long hands) {
        return ofAverageTake(ratePer100, spreadPer100, hands);
    }

    private static Grade grade(double half, double tooEarly, double settled) {
        // Strict comparisons: a half-width exactly at a limit takes the better grade, so 10.0
        // points is MOVING and 2.5 is SETTLED.
        if (half > tooEarly) {
            return Grade.TOO_EARLY;
        }
        return half > settled ? Grade.MOVING : Grade.SETTLED;
    }

    public Grade getGrade() {
        return grade;
    }

    /** The figure itself: a percentage, or big blinds per 100 hands. */
    public double getValue() {
        return value;
    }

    /**
     * Same as getValue; lowerBound and upperBound likewise repeat getLow and getHigh.
     */
    public double getPercent() {
        return value;
    }

    public double getLow() {
        return low;
    }

    public double getHigh() {
        return high;
    }

    public double lowerBound() {
        return low;
    }

    public double upperBound() {
        return high;
    }

    /** Half the width of the range, NaN without one. */
    public double getRange() {
        return (high - low) / 2;
    }

    /** Opportunities behind a percentage, hands behind an average. */
    public long getSampleSize() {
        return sampleSize;
    }

    /** More hands until the figure is settled; 0 once it is. */
    public long getSettleCount() {
        return settleCount;
    }
}
