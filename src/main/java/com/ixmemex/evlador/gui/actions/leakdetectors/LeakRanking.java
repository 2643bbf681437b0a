package com.ixmemex.evlador.gui.actions.leakdetectors;

import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.ixmemex.evlador.statistics.PositionStatistics;
import com.ixmemex.evlador.translations.Translations;
import com.evlador.parser.model.Position;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Per-position rows for the preflop aggression and positional awareness
 * leak detectors, together with the largest ratio to scale bars against.
 */
public final class LeakRanking {

    /**
     * The value getAggressionThreshold() returns.
     */
    private static final double THRESHOLD = 0.5;

    /**
     * One position's row: its ratio, the label shown beside it and whether
     * the position was flagged as a leak.
     */
    public static final class Entry {

        private final Position position;
        private final double ratio;
        private final String label;
        private final boolean loose;

        private Entry(Position position, double ratio, String label, boolean loose) {
            this.position = position;
            this.ratio = ratio;
            this.label = label;
            this.loose = loose;
        }

        public Position getPosition() {
            return position;
        }

        public double getRatio() {
            return ratio;
        }

        public String getLabel() {
            return label;
        }

        /** Whether the position was flagged as a leak. */
        public boolean isLoose() {
            return loose;
        }

    }

    private final List<Entry> entries;

    private final double maxRatio;

    private LeakRanking(List<Entry> entries, double maxRatio) {
        this.entries = entries;
        this.maxRatio = maxRatio;
    }

    /**
     * Ranks preflop aggression: each position's PFR/VPIP ratio, flagged when
     * it is below {@link #getAggressionThreshold()}.
     */
    public static LeakRanking preflopAggression(List<PositionStatistics> summaries) {
        List<Entry> entries = new ArrayList<>();
        for (PositionStatistics system : summaries) {
            if (system == null) {
                continue;
            }
            // With no VPIP hands this divides by zero: 0/0 gives NaN and a positive count over
            // zero gives Infinity. A NaN row is never flagged and gets an empty label.
            double ratio = system.getCount(HandPlayerFact.PREFLOP_RAISED) / (double) system.getCount(HandPlayerFact.VPIP);
            boolean loose = !Double.isNaN(ratio) && ratio < getAggressionThreshold();
            entries.add(new Entry(system.getPosition(), ratio, aggressionLabel(ratio), loose));
        }
        entries.sort(Comparator.comparing(Entry::getPosition));
        // PFR/VPIP is normally at most 1, so bars are scaled against a fixed 1 rather than the
        // largest ratio seen.
        double maxRatio = 1;
        return new LeakRanking(entries, maxRatio);
    }

    /** Ratio below which preflop aggression is labelled too passive. */
    public static double getAggressionThreshold() {
        return THRESHOLD;
    }

    private static String aggressionLabel(double ratio) {
        if (Double.isNaN(ratio)) {
            return "";
        }
        return Translations.get(ratio < getAggressionThreshold() ? "leakdetectors.preflopaggression.toopassive" : "leakdetectors.preflopaggression.goodaggression");
    }

    /**
     * Ranks positional awareness: how often each seat voluntarily enters the
     * pot. The blinds are left out.
     */
    public static LeakRanking positionalAwareness(List<PositionStatistics> summaries) {
        List<Entry> rankedPositions = new ArrayList<>();
        for (PositionStatistics system : summaries) {
            if (system == null) {
                continue;
            }
            Position position = system.getPosition();
            if (position == Position.BIG_BLIND || position == Position.SMALL_BLIND) {
                continue;
            }
            // The share of hands where the player voluntarily put money in. With a zero hand count
            // this is NaN, and NaN compares false, so that row is never flagged.
            double ratio = system.getCount(HandPlayerFact.VPIP) / (double) system.getHandCount();
            rankedPositions.add(new Entry(position, ratio, "", false));
        }
        rankedPositions.sort(Comparator.comparing(Entry::getPosition));

        // A position is flagged loose when it enters more pots than the
        // position sorted before it; the first position gets no label.
        List<Entry> entries = new ArrayList<>(rankedPositions.size());
        double maxRatio = 0;
        for (int i = 0; i < rankedPositions.size(); i++) {
            Entry position = rankedPositions.get(i);
            boolean loose = i > 0 && rankedPositions.get(i - 1).getRatio() < position.getRatio();
            String label = i == 0 ? "" : Translations.get(loose ? "leakdetectors.positionalawareness.tooloose" : "leakdetectors.positionalawareness.good");
            entries.add(new Entry(position.getPosition(), position.getRatio(), label, loose));
            // NaN is counted as 0, so a position with no hands cannot make the bar scale NaN.
            maxRatio = Math.max(maxRatio, Double.isNaN(position.getRatio()) ? 0 : position.getRatio());
        }
        return new LeakRanking(entries, maxRatio);
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public double getMaxRatio() {
        return maxRatio;
    }

}
