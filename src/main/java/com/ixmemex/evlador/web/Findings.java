/*
 * All findings pass through one pipeline. positionFindings, pocketPairFindings and
 * blindStealFindings pick the flagged entries. Each passes the player's value, the rule, the trial
 * count and a standard error to finding, which prices the finding and builds its texts. rank then
 * splits the findings by sample size and orders the judged ones. analyze runs all three sources;
 * of and from run only the position ones. proportionError serves rates and winRateError serves win
 * rates, and the standard errors feed the distance used as the second sort key.
 */
package com.ixmemex.evlador.web;

import com.ixmemex.evlador.gui.actions.leakdetectors.BlindStealStats;
import com.ixmemex.evlador.gui.actions.leakdetectors.LeakRanking;
import com.ixmemex.evlador.gui.actions.leakdetectors.PocketPairsStats;
import com.ixmemex.evlador.hud.HUDStatistic;
import com.ixmemex.evlador.model.HandStatistics;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.ixmemex.evlador.statistics.HandTypeStatistics;
import com.ixmemex.evlador.statistics.PositionStatistics;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.NumberFormats;
import com.evlador.parser.model.Position;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The leak findings: what the leak detectors flag (preflop aggression and positional awareness by
 * position, pocket pairs by hand, blind stealing), each turned into one finding with the player's
 * value, the detector's rule, the sample behind it and, where the flagged spot loses money, what it
 * costs in big blinds per 100 hands. Findings on fewer than {@link #MIN_SAMPLE} trials are not
 * judged; the rest are ranked by cost, then by how far they stand from the rule.
 */
public final class Findings {

    /** Trials a flagged value needs before it is judged. */
    static final long MIN_SAMPLE = 300;

    /** The spread of a win rate, in big blinds per 100 hands (as the statistics tables use). */
    static final double WIN_RATE_SPREAD = 90.0;

    /** Whether a finding's cost could be measured from its own results. */
    public enum Cost {
        /**
         * UNPRICED findings keep cost 0, so in rank they come after every MEASURED finding with a
         * positive cost.
         */
        MEASURED,
        UNPRICED
    }

    /** Which way the player's value stands from the rule. */
    public enum Direction {
        /**
         * TOO_LOW means the rule is a lower bound the value fell under, and TOO_HIGH an upper
         * bound it exceeded; the direction also picks the comparison sign in the rule text.
         */
        TOO_LOW,
        TOO_HIGH
    }

    /** The detectors the findings come from: the page id, its translation key and statistic. */
    enum Detector {
        /**
         * For example, PREFLOP_AGGRESSION gets the id "preflopAggressionLeakDetector" and the
         * label key "leakdetectors.preflopaggression"; two detectors share
         * PREFLOP_RAISED_PERCENTAGE.
         */
        PREFLOP_AGGRESSION("preflopAggression", "preflopaggression", HUDStatistic.PREFLOP_RAISED_PERCENTAGE),
        POSITIONAL_AWARENESS("positionalAwareness", "positionalawareness", HUDStatistic.VOLUNTARILY_PUT_MONEY_IN_POT),
        POCKET_PAIRS("pocketPairs", "pocketpairs", HUDStatistic.PREFLOP_RAISED_PERCENTAGE),
        BLIND_STEALING("blindStealing", "blindstealing", HUDStatistic.BLIND_STEAL_PERCENTAGE);

        /** The prefix of the findings' ids; with "LeakDetector" added, the detector page's id. */
        final String prefix;
        final String id;
        final String key;
        final HUDStatistic statistic;

        Detector(String prefix, String key, HUDStatistic statistic) {
            this.prefix = prefix;
            this.id = prefix + "LeakDetector";
            this.key = key;
            this.statistic = statistic;
        }

        String label() {
            return Translations.get("leakdetectors." + key);
        }
    }

    /** One flagged value. */
    public record Finding(String id, HUDStatistic statistic, String detector, String title, String verdict,
                          String rule, String you, String sample, Cost costKind, double costValue, double costError,
                          Double youValue, Double ruleValue, long trials, double standardError, String row,
                          Direction direction) {

        /** The cost as shown: the big blinds per 100 hands lost, or the unpriced label. */
        public String cost() {
            // Only MEASURED findings show a number, with a minus sign in front because the cost is
            // stored as a positive loss; all others show the translated unpriced label.
            return costKind == Cost.MEASURED
                    ? "\u2212" + NumberFormats.decimalFormat().format(costValue) + " bb/100"
                    : Translations.get("insights.unpriced");
        }

        public String getId() {
            return id;
        }

        public HUDStatistic getStatistic() {
            return statistic;
        }

        public String getDetector() {
            return detector;
        }

        public String getRowKey() {
            return row;
        }

        public String getHeadline() {
            return title;
        }

        public String getVerdict() {
            return verdict;
        }

        /**
         * The player's value text comes first, then the rule text, each led by the same statistic
         * label.
         */
        public String getSummary() {
            return you + " \u00b7 " + rule;
        }

        public String getNote() {
            return sample;
        }

        public String getValue() {
            return formatValue(youValue);
        }

        public String getBenchmark() {
            return formatValue(ruleValue);
        }

        /** How many standard errors the value stands from the rule. */
        double distance() {
            // For example, you 0.40, rule 0.50 and standard error 0.025 give 0.10 / 0.025 = 4.
            // Findings on few trials, whose errors are largest, never reach the sort, because rank
            // sets them aside first.
            return Math.abs(youValue - ruleValue) / standardError;
        }
    }

    /** The ranked findings, and how many flagged values were left unjudged for a small sample. */
    public record Report(List<Finding> findings, List<Finding> notJudged) {

        public List<Finding> getFindings() {
            return findings;
        }

        public int notJudgedCount() {
            return notJudged.size();
        }
    }

    private Findings() {
    }

    /** All four detectors over their inputs. */
    public static Report analyze(List<PositionStatistics> positions, List<HandTypeStatistics> pairs,
                                 HandStatistics player, HandStatistics steals) {
        // A mutable copy, since the findings from the other sources are appended to it.
        List<Finding> flagged = new ArrayList<>(positionFindings(positions));
        // Pocket-pair cost shares are taken against the player's overall hand count.
        flagged.addAll(pocketPairFindings(pairs, player.getHandCount()));
        flagged.addAll(blindStealFindings(player, steals));
        return rank(flagged);
    }

    /** The position detectors alone. */
    public static Report of(List<PositionStatistics> positions) {
        return rank(positionFindings(positions));
    }

    public static Report from(List<PositionStatistics> positions) {
        return of(positions);
    }

    /** A finding's value as shown. */
    public static String formatValue(double value) {
        return NumberFormats.getTwoDecimalNumberFormat().format(value);
    }

    private static Report rank(List<Finding> flagged) {
        List<Finding> judged = new ArrayList<>();
        List<Finding> notJudged = new ArrayList<>();
        // The split is by sample alone: 299 trials go to notJudged and 300 are judged; unjudged
        // findings keep their source order.
        for (Finding finding : flagged) {
            (finding.trials() >= MIN_SAMPLE ? judged : notJudged).add(finding);
        }
        // Highest cost comes first, with ties broken by the larger distance; unpriced findings all
        // have cost 0, so among them distance alone decides.
        judged.sort(Comparator.comparingDouble(Finding::costValue).reversed()
                .thenComparing(Comparator.comparingDouble(Finding::distance).reversed()));
        // List.copyOf makes both lists unmodifiable, so a Report cannot change after ranking.
        return new Report(List.copyOf(judged), List.copyOf(notJudged));
    }

    private static List<Finding> positionFindings(List<PositionStatistics> positions) {
        // The map is keyed by position, so a later entry for the same position replaces an earlier
        // one; null entries are skipped and add no hands.
        Map<Position, PositionStatistics> byPosition = new EnumMap<>(Position.class);
        long totalHands = 0;
        for (PositionStatistics statistics : positions) {
            if (statistics != null) {
                byPosition.put(statistics.getPosition(), statistics);
                // The summed hands are the denominator of every position finding's cost share.
                totalHands += statistics.getHandCount();
            }
        }
        List<Finding> findings = new ArrayList<>();
        for (LeakRanking.Entry entry : LeakRanking.preflopAggression(positions).getEntries()) {
            // Only entries the ranking flags become findings; the rule is the fixed aggression
            // threshold, and the trials are the position's VPIP count.
            if (entry.isLoose()) {
                PositionStatistics statistics = byPosition.get(entry.getPosition());
                long vpips = statistics.getCount(HandPlayerFact.VPIP);
                double rule = LeakRanking.getAggressionThreshold();
                findings.add(finding(Detector.PREFLOP_AGGRESSION, entry.getPosition().name(), entry.getPosition().toString(),
                        "leakdetectors.preflopaggression.toopassive", "PFR/VPiP", entry.getRatio(), rule, vpips,
                        proportionError(rule, vpips), String.valueOf(entry.getPosition()), Direction.TOO_LOW,
                        statistics.getAverageTakePer100BB(), statistics.getHandCount(), totalHands));
            }
        }
        LeakRanking.Entry previous = null;
        // Each flagged position is judged against the entry just before it in the ranking's order,
        // whose ratio serves as the rule.
        for (LeakRanking.Entry entry : LeakRanking.positionalAwareness(positions).getEntries()) {
            if (entry.isLoose()) {
                PositionStatistics statistics = byPosition.get(entry.getPosition());
                long hands = statistics.getHandCount();
                long previousHands = byPosition.get(previous.getPosition()).getHandCount();
                // The standard error of a difference of two proportions, each p(1-p)/n. For
                // example, ratios 0.30 over 400 hands and 0.20 over 500 give sqrt(0.21/400 +
                // 0.16/500) = sqrt(0.000845) ≈ 0.029.
                double error = Math.sqrt(entry.getRatio() * (1 - entry.getRatio()) / hands
                        + previous.getRatio() * (1 - previous.getRatio()) / previousHands);
                findings.add(finding(Detector.POSITIONAL_AWARENESS, entry.getPosition().name(), entry.getPosition().toString(),
                        "leakdetectors.positionalawareness.tooloose", HUDStatistic.VOLUNTARILY_PUT_MONEY_IN_POT.getAbbreviation(),
                        entry.getRatio(), previous.getRatio(), hands, error, String.valueOf(entry.getPosition()),
                        Direction.TOO_HIGH, statistics.getAverageTakePer100BB(), hands, totalHands));
            }
            // Updated for every entry, flagged or not, so the comparison is always with the
            // immediate neighbour.
            previous = entry;
        }
        return findings;
    }

    private static List<Finding> pocketPairFindings(List<HandTypeStatistics> pairs, long totalHands) {
        List<Finding> findings = new ArrayList<>();
        for (PocketPairsStats.HandTypeStats pair : PocketPairsStats.fromStatistics(pairs).getStatistics()) {
            if (pair.isTooTight()) {
                // The VPIP count is rebuilt from the rate and rounded: for example, 50 hands at a
                // 0.31 rate give round(15.5) = 16.
                long vpips = Math.round(pair.getHands() * pair.getVpipRate());
                double rule = PocketPairsStats.getVpipThreshold();
                findings.add(finding(Detector.POCKET_PAIRS, pair.getHandType().name(), pair.getHandType().toString(),
                        "leakdetectors.pocketpairs.toolow", "PFR/VPiP", pair.getRaiseRatio(), rule, vpips,
                        proportionError(rule, vpips), null, Direction.TOO_LOW, pair.getSampleRate(), pair.getHands(),
                        totalHands));
            }
        }
        return findings;
    }

    private static List<Finding> blindStealFindings(HandStatistics player, HandStatistics steals) {
        BlindStealStats stats = BlindStealStats.fromStatistics(player, steals);
        List<Finding> findings = new ArrayList<>();
        if (stats.isNotStealingEnough()) {
            long opportunities = player.getFactCount(HandPlayerFact.BLIND_STEAL_ATTEMPT_OPPORTUNITY);
            // Both rate and rule are divided by 100, putting them on one scale; proportionError's
            // rule × (1 − rule) assumes a value between 0 and 1.
            double rule = BlindStealStats.getStealThreshold() / 100;
            // A NaN win rate is passed, so blind-stealing findings are always UNPRICED, and the
            // empty subject leaves the title as the detector label alone.
            findings.add(finding(Detector.BLIND_STEALING, "attempts", "", "leakdetectors.blindstealing.notstealingenough",
                    HUDStatistic.BLIND_STEAL_PERCENTAGE.getAbbreviation(), stats.getStealRate() / 100, rule, opportunities,
                    proportionError(rule, opportunities), null, Direction.TOO_LOW, Double.NaN, 0, 0));
        }
        if (stats.isBadTake()) {
            long hands = steals.getFactCount(HandPlayerFact.SAT_IN);
            // Here the player's overall win rate is measured against the steal win rate as the
            // rule, over the steal hands counted as SAT_IN, with winRateError as the error.
            findings.add(finding(Detector.BLIND_STEALING, "take", "", "leakdetectors.blindstealing.badtake2",
                    HUDStatistic.AVERAGE_TAKE_IN_BIG_BLINDS.getAbbreviation(), stats.getOverallWinRate(),
                    stats.getStealWinRate(), hands, winRateError(hands), null, Direction.TOO_LOW, Double.NaN, 0, 0));
        }
        return findings;
    }

    /**
     * A finding. Its cost is measured when the flagged spot loses: the spot's loss per 100 of its
     * own hands, weighted by its share of all hands.
     */
    private static Finding finding(Detector detector, String subjectId, String subject, String verdictKey,
                                   String ruleLabel, double you, double rule, long trials, double standardError,
                                   String row, Direction direction, double winRate, long subjectHands,
                                   long totalHands) {
        Cost costKind = Cost.UNPRICED;
        double cost = 0;
        double costError = 0;
        // NaN fails winRate < 0, infinities are excluded explicitly, and totalHands 0 would divide
        // by zero, so all three cases stay unpriced.
        if (winRate < 0 && !Double.isInfinite(winRate) && totalHands > 0) {
            double share = subjectHands / (double) totalHands;
            costKind = Cost.MEASURED;
            // For example, a spot losing 20 bb/100 over 1,000 of 10,000 hands costs 20 × 0.1 = 2
            // bb/100 overall, with an error of 90 / √10 × 0.1 ≈ 2.85.
            cost = -winRate * share;
            costError = winRateError(subjectHands) * share;
        }
        String title = subject.isEmpty() ? detector.label() : detector.label() + " \u00b7 " + subject;
        // The rule text takes a lower-bound sign for TOO_LOW and an upper-bound sign for TOO_HIGH;
        // the sample text is the translated hand-count message filled with the trial count.
        return new Finding(detector.prefix + "." + subjectId, detector.statistic, detector.id, title,
                Translations.get(verdictKey),
                ruleLabel + (direction == Direction.TOO_LOW ? " \u2265 " : " \u2264 ") + formatValue(rule),
                ruleLabel + " " + formatValue(you),
                Translations.get("leakdetectors.handcount", NumberFormats.getIntegerDashFormat().format(trials)),
                costKind, cost, costError, you, rule, trials, standardError, row, direction);
    }

    /** The standard error of a proportion around the rule's value. */
    private static double proportionError(double rule, long trials) {
        // For example, a rule of 0.5 over 400 trials gives sqrt(0.25 / 400) = 0.025. With zero
        // trials the division makes the error infinite or NaN, but such findings stay under
        // MIN_SAMPLE.
        return Math.sqrt(rule * (1 - rule) / trials);
    }

    private static double winRateError(long hands) {
        // Divides the spread by the square root of hands counted in hundreds: 10,000 hands give 90
        // / √100 = 9 bb/100.
        return WIN_RATE_SPREAD / Math.sqrt(hands / 100.0);
    }
}
