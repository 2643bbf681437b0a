package com.ixmemex.evlador.statistics;

import com.ixmemex.evlador.comparetoself.CompareToSelfDistribution;
import com.ixmemex.evlador.comparetoself.CompareToSelfOption;
import com.ixmemex.evlador.database.customformulas.StatisticsCalc;
import com.ixmemex.evlador.hud.HUDStatistic;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.TableType;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Turns raw counts into an opponent read with a confidence level:
 *
 * <ul>
 *   <li><b>Bayesian prior fade.</b> A low-sample percentage is shrunk toward a population median.</li>
 *   <li><b>Confidence categories</b> (NONE / EARLY / ENOUGH) by hand count.</li>
 * </ul>
 *
 * The population medians are fetched once per table type on a daemon thread and cached. Until they
 * arrive, no blended figure is returned, so the caller is never blocked on the DB.
 */
public final class OpponentRead {

    public enum Read { NONE, EARLY, ENOUGH }

    /** Pseudo-hand weight of the population prior. */
    public static final int PRIOR_WEIGHT = 25;

    /** Hands below which the read is NONE. */
    public static final long MIN_HANDS_EARLY = 30;

    /** Hands from which the read is ENOUGH. */
    public static final long MIN_HANDS_ENOUGH = 200;

    /** Hands below which a statistic is blended with the population median. */
    public static final long MAX_HANDS_FOR_POPULATION = 100;

    /** Statistics that have a population prior, mapped to the compare-to-self options whose
     *  population figures supply it. */
    public static final Map<HUDStatistic, CompareToSelfOption> STATISTIC_OPTIONS =
            new EnumMap<>(Map.ofEntries(
                    Map.entry(HUDStatistic.VOLUNTARILY_PUT_MONEY_IN_POT, CompareToSelfOption.VPIP),
                    Map.entry(HUDStatistic.PREFLOP_RAISED_PERCENTAGE, CompareToSelfOption.PREFLOP_RAISED_PERCENTAGE),
                    Map.entry(HUDStatistic.PREFLOP_CALLED_PERCENTAGE, CompareToSelfOption.PREFLOP_CALLED_PERCENTAGE),
                    Map.entry(HUDStatistic.SQUEEZE_BET_PREFLOP, CompareToSelfOption.SQUEEZE_BET_PREFLOP),
                    Map.entry(HUDStatistic.THREE_BET_PERCENTAGE, CompareToSelfOption.PREFLOP_THREE_BET_PERCENTAGE),
                    Map.entry(HUDStatistic.BLIND_STEAL_PERCENTAGE, CompareToSelfOption.BLIND_STEAL_PERCENTAGE),
                    Map.entry(HUDStatistic.FLOPS_SEEN_PERCENTAGE, CompareToSelfOption.FLOPS_SEEN_PERCENTAGE),
                    Map.entry(HUDStatistic.AGGRESSION_FREQUENCY, CompareToSelfOption.AGGRESSION_FREQUENCY),
                    Map.entry(HUDStatistic.CHECK_RAISED_PERCENTAGE, CompareToSelfOption.CHECK_RAISED_PERCENTAGE),
                    Map.entry(HUDStatistic.CHECK_FOLDED_PERCENTAGE, CompareToSelfOption.CHECK_FOLDED_PERCENTAGE),
                    Map.entry(HUDStatistic.WENT_TO_SHOWDOWN, CompareToSelfOption.WENT_TO_SHOWDOWN),
                    Map.entry(HUDStatistic.WON_AT_SHOWDOWN, CompareToSelfOption.WON_AT_SHOWDOWN),
                    Map.entry(HUDStatistic.WON_WITHOUT_SHOWDOWN, CompareToSelfOption.WON_WITHOUT_SHOWDOWN)));

    private static final Map<TableType, Map<HUDStatistic, Double>> populationMedians = new ConcurrentHashMap<>();

    private static final Map<TableType, Boolean> populationLoading = new ConcurrentHashMap<>();

    private OpponentRead() {
    }

    public static Read readConfidence(long hands) {
        if (hands < MIN_HANDS_EARLY) return Read.NONE;
        if (hands < MIN_HANDS_ENOUGH) return Read.EARLY;
        return Read.ENOUGH;
    }

    public static boolean hasEnoughSample(long hands, int minHands) {
        return hands >= minHands;
    }

    /**
     * Blend an observed count with a population median: the prior contributes
     * {@code PRIOR_WEIGHT} hands at the median rate and the sample contributes its own counts.
     * As hands accumulate the sample dominates.
     */
    public static double smoothedPercentage(long hits, long hands, double medianPct) {
        // Example: 10 hits in 20 hands with a 40% median gives priorHits 10 and 100 × (10 + 10) /
        // (20 + 25) ≈ 44.4%.
        double priorHits = PRIOR_WEIGHT * medianPct / 100.0;
        return 100.0 * (hits + priorHits) / (hands + PRIOR_WEIGHT);
    }

    /**
     * The blended read for a statistic, or null when the statistic has no population prior, the
     * sample reaches {@link #MAX_HANDS_FOR_POPULATION}, the table type is null, or no median is
     * available yet.
     */
    public static Double blendedStatistic(HUDStatistic statistic, long hits, long hands, TableType tableType) {
        // Hands at or above the 100 threshold give null, so callers show the raw figure from then
        // on.
        if (!STATISTIC_OPTIONS.containsKey(statistic) || hands >= MAX_HANDS_FOR_POPULATION || tableType == null) {
            return null;
        }
        Double median = populationMedian(statistic, tableType);
        if (median == null) return null;
        return smoothedPercentage(hits, hands, median);
    }

    /**
     * Population median (index 1 of the average and median figures) for one statistic at this
     * table type, or null. When nothing is cached yet, a one-time background load of every
     * statistic's median is started, so this method doesn't block on the DB fetch.
     */
    public static Double populationMedian(HUDStatistic statistic, TableType tableType) {
        // A cached empty map gives null for every statistic and never starts another load.
        Map<HUDStatistic, Double> cached = populationMedians.get(tableType);
        if (cached == null) {
            loadPopulationMedians(tableType);
            return null;
        }
        return cached.get(statistic);
    }

    private static void loadPopulationMedians(TableType tableType) {
        // putIfAbsent lets only the first caller per table type start the loader; later callers
        // return at once.
        if (populationLoading.putIfAbsent(tableType, true) != null) return;
        Thread loader = new Thread(() -> {
            Map<HUDStatistic, Double> medians = new EnumMap<>(HUDStatistic.class);
            try {
                for (Map.Entry<HUDStatistic, CompareToSelfOption> entry : STATISTIC_OPTIONS.entrySet()) {
                    Double[] averageAndMedian = StatisticsCalc.getAverageAndMedian(
                            entry.getValue(), CompareToSelfDistribution.ALL, tableType);
                    // Figures that are absent, too short, null or NaN are skipped, so that
                    // statistic has no median.
                    if (averageAndMedian != null && averageAndMedian.length > 1
                            && averageAndMedian[1] != null && !averageAndMedian[1].isNaN()) {
                        medians.put(entry.getKey(), averageAndMedian[1]);
                    }
                }
            } catch (RuntimeException ex) {
                // keep whatever was loaded; missing statistics have no median
                Log.warning("Opponent reads: no population figures for " + tableType + ": " + ex.getMessage());
            }
            // Published only at the end, so readers see either no map or the finished one, never a
            // partial map.
            populationMedians.put(tableType, medians); // cached even when empty, so no refetch
        }, "population-medians");
        // A daemon thread, so a slow DB fetch can't keep the JVM from exiting.
        loader.setDaemon(true);
        loader.start();
    }

    /** Install medians for a table type (null clears the cache and its load guard). */
    public static void setPopulationMedians(TableType tableType, Map<HUDStatistic, Double> medians) {
        if (medians == null) {
            populationMedians.remove(tableType);
            // The guard is removed with the cache, so the next lookup starts a fresh load.
            populationLoading.remove(tableType);
        } else {
            populationMedians.put(tableType, medians);
            populationLoading.put(tableType, true); // marked as loaded so no fetch starts
        }
    }
}
