/*
 * Supplies a Swing table of per-player poker statistics, with one row per PlayerStatistics and a
 * fixed set of built-in columns followed by a configurable list of extra HUDStatistic columns.
 * getValueAt reads built-in cells from the row's getters by column index and reads extra cells by
 * evaluating the statistic against the row. setRows swaps in a new row list and precomputes one
 * aggregate value per column into the values array, which cellValue and valueAt then serve. The
 * aggregates sum raw counts across the rows before dividing, instead of averaging each row's
 * percentages. The parallel arrays below are all indexed by model column and must stay aligned
 * with the switch in getValueAt and the indexes written in setRows.
 */
package com.ixmemex.evlador.gui.tables;

import com.ixmemex.evlador.hud.HUDScale;
import com.ixmemex.evlador.hud.HUDStatistic;
import com.ixmemex.evlador.model.CurrencyType;
import com.ixmemex.evlador.model.Money;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.statistics.HandFacts;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.ixmemex.evlador.statistics.MajorVersionGate;
import com.ixmemex.evlador.statistics.PlayerStatistics;
import com.ixmemex.evlador.translations.Translations;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import org.joda.time.DateTime;

public class StatisticsTableModel<T> extends AbstractTableModel implements CellValueProvider {

    /**
     * Describes how a column's values should be shown; built-in columns take theirs from
     * columnKinds and extra columns take theirs from the statistic's scale.
     */
    public enum ColumnKind { ITEM, SIGNED_DOUBLE, COUNT, PERCENTAGE, DOUBLE, MONEY, DATE }

    /**
     * Header for each built-in column, indexed by model column; its length sets where the extra
     * statistics columns begin.
     */
    private final String[] headers = new String[]{
            "", // the table's title is shown instead
            Translations.translate("summarytable.avgwinbb100hands"),
            Translations.translate("summarytable.handcount"),
            Translations.translate("summarytable.flopseen"),
            Translations.translate("summarytable.voluntarilyplayed"),
            Translations.translate("summarytable.raised"),
            Translations.translate("summarytable.aggressionfactor"),
            Translations.translate("summarytable.aggressionfrequency"),
            Translations.translate("summarytable.3betpreflop"),
            Translations.translate("summarytable.blindstealattempt"),
            Translations.translate("summarytable.calledpreflopraise"),
            Translations.translate("summarytable.checkraised"),
            Translations.translate("summarytable.continuationbet"),
            Translations.translate("summarytable.foldedbbtosteal"),
            Translations.translate("summarytable.foldedtocbet"),
            Translations.translate("summarytable.foldedto3betpreflop"),
            Translations.translate("summarytable.wenttoshowdown"),
            Translations.translate("summarytable.wonatshowdown"),
            Translations.translate("summarytable.wonwithoutshowdown"),
            Translations.translate("summarytable.dollarswonper100hands", Preferences.getString(UserDefaults.CURRENCY_SYMBOL)),
            Translations.translate("summarytable.dollarswon", Preferences.getString(UserDefaults.CURRENCY_SYMBOL)),
            Translations.translate("summarytable.datelastseen"),
            Translations.translate("summarytable.4betpreflop"),
            Translations.translate("summarytable.foldedto4betpreflop"),
            Translations.translate("summarytable.continuationbetonturn"),
            Translations.translate("summarytable.foldedtocbetonturn"),
            Translations.translate("summarytable.rakepaid"),
            Translations.translate("summarytable.donkbetflop"),
            Translations.translate("summarytable.squeezebetpreflop"),
            Translations.translate("summarytable.checkfolded"),

    };

    /**
     * Class reported for each built-in column; extra columns report Double from getColumnClass
     * instead.
     */
    private final Class[] columnClasses = new Class[]{
            PlayerStatistics.class,
            Double.class,
            Integer.class,
            Integer.class,
            Integer.class,
            Integer.class,
            Integer.class,
            Integer.class,
            Integer.class,
            Integer.class,
            Integer.class,
            Integer.class,
            Integer.class,
            Integer.class,
            Integer.class,
            Integer.class,
            Integer.class,
            Integer.class,
            Integer.class,
            Integer.class,
            Integer.class,
            DateTime.class,
            Integer.class,
            Integer.class,
            Integer.class,
            Integer.class,
            Integer.class,
            Integer.class,
            Integer.class,
            Integer.class,
    };

    /** Kinds corresponding to the built-in columns, in displayed order. */
    private static final ColumnKind[] columnKinds = new ColumnKind[]{
            ColumnKind.ITEM,
            ColumnKind.SIGNED_DOUBLE,
            ColumnKind.COUNT,
            ColumnKind.PERCENTAGE,
            ColumnKind.PERCENTAGE,
            ColumnKind.PERCENTAGE,
            ColumnKind.DOUBLE,
            ColumnKind.PERCENTAGE,
            ColumnKind.PERCENTAGE,
            ColumnKind.PERCENTAGE,
            ColumnKind.PERCENTAGE,
            ColumnKind.PERCENTAGE,
            ColumnKind.PERCENTAGE,
            ColumnKind.PERCENTAGE,
            ColumnKind.PERCENTAGE,
            ColumnKind.PERCENTAGE,
            ColumnKind.PERCENTAGE,
            ColumnKind.PERCENTAGE,
            ColumnKind.PERCENTAGE,
            ColumnKind.MONEY,
            ColumnKind.MONEY,
            ColumnKind.DATE,
            ColumnKind.PERCENTAGE,
            ColumnKind.PERCENTAGE,
            ColumnKind.PERCENTAGE,
            ColumnKind.PERCENTAGE,
            ColumnKind.MONEY,
            ColumnKind.PERCENTAGE,
            ColumnKind.PERCENTAGE,
            ColumnKind.PERCENTAGE,
    };

    /** The HUDStatistic backing each built-in column (null for non-stat columns). */
    private static final HUDStatistic[] columnStatistics = new HUDStatistic[]{
            null, // item column
            HUDStatistic.AVERAGE_TAKE_IN_BIG_BLINDS,
            HUDStatistic.TIMES_PLAYED,
            HUDStatistic.FLOPS_SEEN_PERCENTAGE,
            HUDStatistic.VOLUNTARILY_PUT_MONEY_IN_POT,
            HUDStatistic.PREFLOP_RAISED_PERCENTAGE,
            HUDStatistic.AGGRESSION_FACTOR,
            HUDStatistic.AGGRESSION_FREQUENCY,
            HUDStatistic.THREE_BET_PERCENTAGE,
            HUDStatistic.BLIND_STEAL_PERCENTAGE,
            HUDStatistic.PREFLOP_CALLED_PERCENTAGE,
            HUDStatistic.CHECK_RAISED_PERCENTAGE,
            HUDStatistic.CONTINUATION_BET,
            HUDStatistic.FOLDED_BIG_BLIND_TO_STEAL_PERCENTAGE,
            HUDStatistic.FOLDED_TO_CONTINUATION_BET,
            HUDStatistic.FOLDED_TO_THREE_BET,
            HUDStatistic.WENT_TO_SHOWDOWN,
            HUDStatistic.WON_AT_SHOWDOWN,
            HUDStatistic.WON_WITHOUT_SHOWDOWN,
            null, // take per 100 hands (money)
            null, // total take (money)
            null, // date last seen
            HUDStatistic.FOUR_BET_PERCENTAGE,
            HUDStatistic.FOLDED_TO_FOUR_BET,
            HUDStatistic.CONTINUATION_BET_TURN,
            HUDStatistic.FOLDED_TO_CONTINUATION_BET_ON_TURN,
            null, // total rake (money)
            HUDStatistic.DONK_BET_FLOP,
            HUDStatistic.SQUEEZE_BET_PREFLOP,
            HUDStatistic.CHECK_FOLDED_PERCENTAGE,
    };

    /** The HUDStatistic backing the column at the given index, possibly one of the extra statistics columns. */
    public HUDStatistic statisticAt(int column) {
        // Indexes that are built-in, negative or past the last column fall back to the built-in
        // table, and anything outside that table gives null instead of throwing.
        if (column < headers.length || column >= getColumnCount()) {
            return column >= 0 && column < columnStatistics.length ? columnStatistics[column] : null;
        }
        // An extra column's index minus the built-in header count gives its position in
        // statistics, e.g. with 30 headers, column 31 maps to statistics.get(1).
        return statistics.get(column - headers.length);
    }

    /** The default extra statistics columns. */
    public static final List<HUDStatistic> DEFAULT_STATISTICS = List.of(
            HUDStatistic.PREFLOP_AGGRESSION_FACTOR,
            HUDStatistic.BET_FLOP, HUDStatistic.RAISE_FLOP, HUDStatistic.CALL_FLOP,
            HUDStatistic.FOLD_TO_BET_FLOP, HUDStatistic.FOLD_TO_RAISE_FLOP, HUDStatistic.CALL_RAISE_FLOP,
            HUDStatistic.AGGRESSION_FACTOR_FLOP,
            HUDStatistic.BET_TURN, HUDStatistic.RAISE_TURN, HUDStatistic.CALL_TURN,
            HUDStatistic.FOLD_TO_BET_TURN, HUDStatistic.FOLD_TO_RAISE_TURN, HUDStatistic.CALL_RAISE_TURN,
            HUDStatistic.AGGRESSION_FACTOR_TURN,
            HUDStatistic.BET_RIVER, HUDStatistic.RAISE_RIVER, HUDStatistic.CALL_RIVER,
            HUDStatistic.FOLD_TO_BET_RIVER, HUDStatistic.FOLD_TO_RAISE_RIVER, HUDStatistic.CALL_RAISE_RIVER,
            HUDStatistic.AGGRESSION_FACTOR_RIVER,
            HUDStatistic.CBET_SKIPPED_FLOP, HUDStatistic.FOLD_AFTER_SKIPPED_CBET_FLOP,
            HUDStatistic.CALL_AFTER_SKIPPED_CBET_FLOP, HUDStatistic.RAISE_AFTER_SKIPPED_CBET_FLOP,
            HUDStatistic.DELAYED_CBET_TURN, HUDStatistic.RAISE_CBET_FLOP, HUDStatistic.RAISE_CBET_TURN,
            HUDStatistic.RAISE_CBET_RIVER, HUDStatistic.PROBE_TURN, HUDStatistic.PROBE_RIVER,
            HUDStatistic.FOLD_TO_PROBE_TURN, HUDStatistic.FOLD_TO_PROBE_RIVER, HUDStatistic.FLOAT_TURN,
            HUDStatistic.FLOAT_RIVER, HUDStatistic.LIMP_CALL, HUDStatistic.LIMP_RERAISE,
            HUDStatistic.LIMP_FOLD_TO_RAISE, HUDStatistic.ISOLATE, HUDStatistic.LIMP_BEHIND,
            HUDStatistic.COLD_CALL, HUDStatistic.STEAL_SUCCESS, HUDStatistic.STEAL_AND_FOLD,
            HUDStatistic.FIVE_BET_PREFLOP, HUDStatistic.FOLD_TO_FIVE_BET_PREFLOP,
            HUDStatistic.THREE_BET_IN_POSITION, HUDStatistic.THREE_BET_OUT_OF_POSITION,
            HUDStatistic.FOLD_TO_DONK_BET_FLOP, HUDStatistic.FOLD_TO_DONK_BET_TURN, HUDStatistic.FOLD_TO_DONK_BET_RIVER,
            HUDStatistic.HANDS_WON, HUDStatistic.WENT_TO_SHOWDOWN_WHEN_SAW_TURN);

    /**
     * Shown as the name of column 0, whose header entry is empty.
     */
    private final String title;

    /** The extra statistics columns, in the order they appear after the built-in columns. */
    private final List<HUDStatistic> statistics;

    /** The kind of the column at the given index, as displayed (built-in columns, then statistics). */
    public ColumnKind columnKindAt(int column) {
        if (column < columnKinds.length) {
            return columnKinds[column];
        }
        // Assumes columnKinds and headers have the same length, so an index past the built-in
        // kinds is an extra statistic; an index past the last column throws from statistics.get.
        HUDStatistic statistic = statistics.get(column - columnKinds.length);
        // A DECIMAL-scale statistic is a plain ratio shown as DOUBLE, and any other scale is shown
        // as PERCENTAGE.
        return statistic.getScale() == HUDScale.DECIMAL ? ColumnKind.DOUBLE : ColumnKind.PERCENTAGE;
    }

    /**
     * Starts empty so the row count is zero before the first setRows call.
     */
    private List<? extends PlayerStatistics<T>> rows = new ArrayList<>();

    /** Aggregate value per column over all loaded rows, computed in {@link #setRows}. */
    private final Object[] values;

    public StatisticsTableModel(String title) {
        // The default extras are passed through MajorVersionGate.filterSupported before use.
        this(title, MajorVersionGate.filterSupported(DEFAULT_STATISTICS));
    }

    public StatisticsTableModel(String title, List<HUDStatistic> statistics) {
        this.title = title;
        // List.copyOf keeps an unmodifiable copy, so the column set is fixed for this model's
        // lifetime and later changes to the caller's list have no effect; it also rejects null
        // entries.
        this.statistics = List.copyOf(statistics);
        // One aggregate slot per column, built-in and extra, so cellValue can be indexed by any
        // model column.
        this.values = new Object[headers.length + this.statistics.size()];
    }

    @Override
    public synchronized int getRowCount() {
        // Synchronized like getValueAt, so a reader sees the row list as a whole.
        return rows.size();
    }

    @Override
    public int getColumnCount() {
        return headers.length + statistics.size();
    }

    @Override
    public String getColumnName(int columnIndex) {
        // Column 0 always shows the title, whatever its empty header holds.
        if (columnIndex == 0) {
            return title;
        }
        if (columnIndex >= headers.length) {
            return statistics.get(columnIndex - headers.length).getText();
        }
        return headers[columnIndex];
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        if (columnIndex >= headers.length) {
            return Double.class;
        }
        return columnClasses[columnIndex];
    }

    @Override
    public synchronized Object getValueAt(int rowIndex, int columnIndex) {
        PlayerStatistics<T> r = rows.get(rowIndex);
        // Extra statistics are evaluated straight from the row's counts; the null arguments are
        // passed as given to HUDStatistic.getValue.
        if (columnIndex >= headers.length && columnIndex < getColumnCount()) {
            return statistics.get(columnIndex - headers.length).getValue(r, null, null);
        }
        // Cases 0 to 29 must match the order of headers, columnClasses, columnKinds and
        // columnStatistics.
        switch (columnIndex) {
            case 0: return r.getSubject();
            case 1: return r.getAverageTakePer100BB();
            case 2: return r.getSatIn();
            case 3: return r.getFlopSeenPercent();
            case 4: return r.getVpipPercent();
            case 5: return r.getPreflopRaisePercent();
            case 6: return r.getAggressionFactor();
            case 7: return r.getAggressionFrequency();
            case 8: return r.getThreeBetPercent();
            case 9: return r.getBlindStealPercent();
            case 10: return r.getCalledPreflopRaisePercent();
            case 11: return r.getCheckRaisedPercent();
            case 12: return r.getContinuationBetFlopPercent();
            case 13: return r.getFoldedToBlindStealPercent();
            case 14: return r.getFoldedToContinuationBetFlopPercent();
            case 15: return r.getFoldedToThreeBetPercent();
            case 16: return r.getWentToShowdownPercent();
            case 17: return r.getWonAtShowdownPercent();
            case 18: return r.getWonWithoutShowdownPercent();
            // Money columns tag the amount as tournament chips or real currency using the row's
            // own tournament flag.
            case 19: return Money.of(r.getTakePer100Hands(), r.isTournament() ? CurrencyType.TOURNAMENT_CHIPS : CurrencyType.REAL_CURRENCY);
            case 20: return Money.of(r.getTake(), r.isTournament() ? CurrencyType.TOURNAMENT_CHIPS : CurrencyType.REAL_CURRENCY);
            case 21: return r.getTime();
            case 22: return r.getFourBetPercent();
            case 23: return r.getFoldedToFourBetPercent();
            case 24: return r.getContinuationBetTurnPercent();
            case 25: return r.getFoldedToContinuationBetTurnPercent();
            case 26: return Money.of(r.getRake(), r.isTournament() ? CurrencyType.TOURNAMENT_CHIPS : CurrencyType.REAL_CURRENCY);
            case 27: return r.getDonkBetFlopPercent();
            case 28: return r.getSqueezeBetPercent();
            case 29: return r.getCheckFoldedPercent();
            // Reached only by an index beyond the built-in columns that is also beyond the extra
            // ones.
            default: throw new IndexOutOfBoundsException("Invalid column index: " + columnIndex);
        }

    }

    /**
     * Replaces the row list and rebuilds every aggregate before notifying listeners, so cellValue
     * is consistent with the new rows by the time the table redraws.
     */
    public void setRows(List<? extends PlayerStatistics<T>> rows) {
        this.rows = rows;
        // Total hands across all rows, used both as column 2's aggregate and as the divisor for
        // take per 100 hands.
        double hands = totalOf(rows, HandPlayerFact.TIMES_SEEN);
        values[2] = hands;
        // Each percentage sums numerators and denominators separately: rows at 1 of 2 and 9 of 10
        // give 10 of 12, about 83.3, not the 70 a mean of the two percentages would give.
        values[3] = statisticPercent(rows, HUDStatistic.FLOPS_SEEN_PERCENTAGE);
        values[4] = statisticPercent(rows, HUDStatistic.VOLUNTARILY_PUT_MONEY_IN_POT);
        values[5] = statisticPercent(rows, HUDStatistic.PREFLOP_RAISED_PERCENTAGE);
        // Like the percentages but without the factor of 100, e.g. 30 over 20 gives 1.5.
        values[6] = statisticRatio(rows, HUDStatistic.AGGRESSION_FACTOR);
        values[7] = statisticPercent(rows, HUDStatistic.AGGRESSION_FREQUENCY);
        values[8] = statisticPercent(rows, HUDStatistic.THREE_BET_PERCENTAGE);
        values[9] = statisticPercent(rows, HUDStatistic.BLIND_STEAL_PERCENTAGE);
        values[10] = statisticPercent(rows, HUDStatistic.PREFLOP_CALLED_PERCENTAGE);
        values[11] = statisticPercent(rows, HUDStatistic.CHECK_RAISED_PERCENTAGE);
        values[12] = statisticPercent(rows, HUDStatistic.CONTINUATION_BET_FLOP);
        values[13] = statisticPercent(rows, HUDStatistic.FOLDED_BIG_BLIND_TO_STEAL_PERCENTAGE);
        values[14] = statisticPercent(rows, HUDStatistic.FOLDED_TO_CONTINUATION_BET_ON_FLOP);
        values[15] = statisticPercent(rows, HUDStatistic.FOLDED_TO_THREE_BET);
        values[16] = statisticPercent(rows, HUDStatistic.WENT_TO_SHOWDOWN);
        values[17] = statisticPercent(rows, HUDStatistic.WON_AT_SHOWDOWN);
        values[18] = statisticPercent(rows, HUDStatistic.WON_WITHOUT_SHOWDOWN);
        // The money aggregates are built only when rows exist; with none they are cleared to null.
        if (!rows.isEmpty()) {
            // The first row's tournament flag decides the currency for all three money totals.
            boolean tournament = rows.get(0).isTournament();
            long totalTake = rows.stream().mapToLong(PlayerStatistics::getTake).sum();
            // The total take is multiplied by 100 in long arithmetic and then divided by the hand
            // count as a double, e.g. 500 over 200 hands gives 250.0; the cast below drops any
            // fraction.
            double takePer100Hands = totalTake * 100L / hands;
            long totalRake = rows.stream().mapToLong(PlayerStatistics::getRake).sum();
            values[19] = Money.of((long) takePer100Hands, tournament ? CurrencyType.TOURNAMENT_CHIPS : CurrencyType.REAL_CURRENCY);
            values[20] = Money.of(totalTake, tournament ? CurrencyType.TOURNAMENT_CHIPS : CurrencyType.REAL_CURRENCY);
            values[26] = Money.of(totalRake, tournament ? CurrencyType.TOURNAMENT_CHIPS : CurrencyType.REAL_CURRENCY);
        } else {
            values[19] = null;
            values[20] = null;
            values[26] = null;
        }
        values[22] = statisticPercent(rows, HUDStatistic.FOUR_BET_PERCENTAGE);
        values[23] = statisticPercent(rows, HUDStatistic.FOLDED_TO_FOUR_BET);
        values[24] = statisticPercent(rows, HUDStatistic.CONTINUATION_BET_TURN);
        values[25] = statisticPercent(rows, HUDStatistic.FOLDED_TO_CONTINUATION_BET_ON_TURN);
        values[27] = statisticPercent(rows, HUDStatistic.DONK_BET_FLOP);
        values[28] = statisticPercent(rows, HUDStatistic.SQUEEZE_BET_PREFLOP);
        values[29] = statisticPercent(rows, HUDStatistic.CHECK_FOLDED_PERCENTAGE);
        if (!statistics.isEmpty()) {
            // The summed row lets each extra statistic apply its own formula to the pooled counts,
            // and it is built only when there are rows because totalRow reads the first row.
            PlayerStatistics<String> totals = rows.isEmpty() ? null : totalRow(rows);
            for (int i = 0; i < statistics.size(); i++) {
                values[headers.length + i] = totals == null ? null
                        : Double.valueOf(statistics.get(i).getValue(totals, null, null));
            }
        }
        // Fired last so listeners see both the new rows and the new aggregates together.
        fireTableDataChanged();
    }

    /** Collapses several rows' statistics into one synthetic row, for calculating the aggregate stats. */
    private static PlayerStatistics<String> totalRow(List<? extends PlayerStatistics<?>> rows) {
        // An EnumMap holding one summed count for every HandPlayerFact, including facts whose
        // total is zero.
        Map<HandPlayerFact, Integer> sums = new EnumMap<>(HandPlayerFact.class);
        for (HandPlayerFact fact : HandPlayerFact.values()) {
            int sum = 0;
            for (PlayerStatistics<?> row : rows) {
                sum += row.getCount(fact);
            }
            sums.put(fact, sum);
        }
        // The synthetic row is named "total" and takes its time and tournament flag from the first
        // row, so rows must be non-empty; the three long values passed to HandFacts are all zero.
        return new PlayerStatistics<>("total", rows.get(0).getTime(), rows.get(0).isTournament(),
                new HandFacts(sums, 0L, 0L, 0L));
    }

    /**
     * The sum is kept as a double so the divisions that use it are floating-point; an empty list
     * gives 0.
     */
    private double totalOf(List<? extends PlayerStatistics<T>> rows, HandPlayerFact fact) {
        double total = 0;
        for (PlayerStatistics<T> row : rows) {
            total += row.getCount(fact);
        }
        return total;
    }

    private double statisticPercent(List<? extends PlayerStatistics<T>> rows, HUDStatistic statistic) {
        // A zero denominator makes this a division of doubles, giving NaN or infinity instead of
        // throwing.
        return totalOf(rows, statistic.getNumerator()) * 100.0 / totalOf(rows, statistic.getDenominator());
    }

    private double statisticRatio(List<? extends PlayerStatistics<T>> rows, HUDStatistic statistic) {
        return totalOf(rows, statistic.getNumerator()) / totalOf(rows, statistic.getDenominator());
    }

    /** The statistics row at the given model row index. */
    public PlayerStatistics<T> rowAt(int rowIndex) {
        // Takes a model index, so a sorted or filtered view must convert its row index first.
        return rows.get(rowIndex);
    }

    /** The aggregate value of the column at the given model index; see {@link #values}. */
    public Object cellValue(int columnIndex) {
        // Returns whatever setRows last stored for that column, or null for slots it never fills
        // or before the first call.
        return values[columnIndex];
    }

    @Override
    public Object valueAt(JTable table, int viewColumnIndex) {
        // Converts the view column to its model index first, so a column the user has dragged
        // elsewhere still maps to its own aggregate.
        return cellValue(table.convertColumnIndexToModel(viewColumnIndex));
    }
}
