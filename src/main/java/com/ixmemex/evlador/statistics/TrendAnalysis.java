/*
 * Finds where a yes/no rate over a series of hands shifted most, and whether the shift is
 * significant. analyze keeps the rows that had an opportunity and counts each as one trial. It
 * tries every split that leaves at least MIN_SIDE trials on each side, and compare scores each
 * split with a pooled two-proportion z. The strongest split is kept, and it can then report
 * whether the shift is real or how many more trials would make it so.
 */
package com.ixmemex.evlador.statistics;

import java.util.ArrayList;
import java.util.List;

/**
 * Where a percentage statistic changed over time: the series is split at the hand that best
 * separates an earlier rate from a later one, and the two rates are compared with a
 * two-proportion z test at 95%.
 *
 * @param startPercent the rate before the change, 0 to 100
 * @param endPercent   the rate after the change, 0 to 100
 * @param changeDate   the start time, in milliseconds, of the first hand after the change
 * @param before       the opportunities before the change
 * @param after        the opportunities since the change
 * @param z            the test statistic of the difference
 */
public record TrendAnalysis(double startPercent, double endPercent, long changeDate, long before, long after,
                            double z) {

    /** The fewest opportunities each side of a change must hold. */
    static final int MIN_SIDE = 30;

    private static final double Z_95 = 1.96;

    /**
     * Reads rows of {numerator, denominator, start time} in the order played; null when fewer than
     * twice {@link #MIN_SIDE} opportunities are present.
     */
    public static TrendAnalysis analyze(List<long[]> rows) {
        final List<long[]> samples = new ArrayList<>();
        for (long[] row : rows) {
            // Rows with no opportunity are dropped; a kept row is one trial whatever its counts,
            // and succeeds when its numerator is positive.
            if (row[1] > 0) {
                samples.add(row);
            }
        }
        final int n = samples.size();
        if (n < 2 * MIN_SIDE) {
            return null;
        }
        // successesUpTo[i] holds the successes among the first i samples, so each split's counts
        // come from two lookups instead of a rescan.
        final long[] successesUpTo = new long[n + 1];
        for (int i = 0; i < n; i++) {
            successesUpTo[i + 1] = successesUpTo[i] + (samples.get(i)[0] > 0 ? 1 : 0);
        }
        TrendAnalysis best = null;
        // Both sides keep at least MIN_SIDE samples: with n = 60 only split 30 is tried, with n =
        // 75 splits 30 to 45; the change date is the start time of the first sample after the
        // split.
        for (int split = MIN_SIDE; split <= n - MIN_SIDE; split++) {
            final TrendAnalysis candidate = compare(successesUpTo[split], split,
                    successesUpTo[n] - successesUpTo[split], n - split, samples.get(split)[2]);
            // The strict comparison keeps the earliest split among equal scores.
            if (best == null || Math.abs(candidate.z) > Math.abs(best.z)) {
                best = candidate;
            }
        }
        return best;
    }

    private static TrendAnalysis compare(long successes1, long trials1, long successes2, long trials2, long changeDate) {
        final double p1 = (double) successes1 / trials1;
        final double p2 = (double) successes2 / trials2;
        final double pooled = (double) (successes1 + successes2) / (trials1 + trials2);
        final double standardError = Math.sqrt(pooled * (1 - pooled) * (1.0 / trials1 + 1.0 / trials2));
        // The error is zero when every sample or none succeeded, and z is then 0 instead of a
        // division by zero. Example: 10 of 40 then 20 of 40 gives pooled 0.375, error 0.108 and z
        // 2.31, which counts as real.
        final double z = standardError == 0 ? 0 : (p2 - p1) / standardError;
        return new TrendAnalysis(p1 * 100, p2 * 100, changeDate, trials1, trials2, z);
    }

    /** Whether the rates differ at 95% certainty. */
    public boolean isReal() {
        return Math.abs(z) >= Z_95;
    }

    /** The opportunities since the change, for a real change. */
    public long realChange() {
        return after;
    }

    /** Whether the two rates show the same when rounded to whole percent. */
    public boolean isInconclusive() {
        return Math.round(startPercent) == Math.round(endPercent);
    }

    /**
     * The further opportunities at the later rate it takes until the change is real; 0 when it
     * already is, or never can be against the earlier sample.
     */
    public long unclearChange() {
        if (isReal()) {
            return 0;
        }
        final double p1 = startPercent / 100;
        final double p2 = endPercent / 100;
        final double pooled = (p1 * before + p2 * after) / (before + after);
        final double variance = pooled * (1 - pooled);
        if (variance == 0) {
            return 0;
        }
        // Holds the pooled rate and the earlier count fixed and solves |p2 - p1| / sqrt(v
        // (1/before + 1/m)) = 1.96 for 1/m; zero or less means no later count can reach it.
        // Example: 25% of 40 then 40% of 40 gives 1/m of about 0.0017, m = 589, so 549 more.
        final double inverseNeeded = Math.pow((p2 - p1) / Z_95, 2) / variance - 1.0 / before;
        if (inverseNeeded <= 0) {
            return 0;
        }
        return Math.max(0, (long) Math.ceil(1 / inverseNeeded) - after);
    }
}
