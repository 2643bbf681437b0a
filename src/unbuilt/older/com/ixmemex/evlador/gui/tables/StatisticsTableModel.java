/*
 * Table model with one StatisticsRecord per row across 30 columns, plus a footer of aggregate
 * values served through CellValueProvider. getValueAt reads each cell straight from the record.
 * setRows stores the list, recomputes the footer array from summed HandPlayerFact counts across
 * all rows, and then notifies listeners. The title supplied at construction becomes column 0's
 * header.
 */
package com.ixmemex.evlador.gui.tables;

import com.ixmemex.evlador.hud.HUDStatistic;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.ixmemex.evlador.statistics.StatisticsRecord;
import com.ixmemex.evlador.translations.Messages2;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import org.joda.time.DateTime;

public class StatisticsTableModel<T> extends AbstractTableModel implements CellValueProvider {

    /**
     * The first entry is blank because getColumnName returns the model's title for column 0
     * instead.
     */
    private final String[] columnTitles = {
            "",
            Messages2.getMessage("summarytable.avgwinbb100hands"),
            Messages2.getMessage("summarytable.handcount"),
            Messages2.getMessage("summarytable.flopseen"),
            Messages2.getMessage("summarytable.voluntarilyplayed"),
            Messages2.getMessage("summarytable.raised"),
            Messages2.getMessage("summarytable.aggressionfactor"),
            Messages2.getMessage("summarytable.aggressionfrequency"),
            Messages2.getMessage("summarytable.3betpreflop"),
            Messages2.getMessage("summarytable.blindstealattempt"),
            Messages2.getMessage("summarytable.calledpreflopraise"),
            Messages2.getMessage("summarytable.checkraised"),
            Messages2.getMessage("summarytable.continuationbet"),
            Messages2.getMessage("summarytable.foldedbbtosteal"),
            Messages2.getMessage("summarytable.foldedtocbet"),
            Messages2.getMessage("summarytable.foldedto3betpreflop"),
            Messages2.getMessage("summarytable.wenttoshowdown"),
            Messages2.getMessage("summarytable.wonatshowdown"),
            Messages2.getMessage("summarytable.wonwithoutshowdown"),
            Messages2.getMessage("summarytable.dollarswonper100hands", Preferences.getString(UserDefaults.CURRENCY_SYMBOL)),
            Messages2.getMessage("summarytable.dollarswon", Preferences.getString(UserDefaults.CURRENCY_SYMBOL)),
            Messages2.getMessage("summarytable.datelastseen"),
            Messages2.getMessage("summarytable.4betpreflop"),
            Messages2.getMessage("summarytable.foldedto4betpreflop"),
            Messages2.getMessage("summarytable.continuationbetonturn"),
            Messages2.getMessage("summarytable.foldedtocbetonturn"),
            Messages2.getMessage("summarytable.rakepaid"),
            Messages2.getMessage("summarytable.donkbetflop"),
            Messages2.getMessage("summarytable.squeezebetpreflop"),
            Messages2.getMessage("summarytable.checkfolded")
    };

    /**
     * Column classes are listed by the same index as the titles, 30 entries, and they also fix the
     * length of the footer array.
     */
    private final Class[] columnClasses = {
            StatisticsRecord.class,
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
            Integer.class
    };

    private final String title;
    /**
     * The list starts empty, so the row count is 0 until setRows is called.
     */
    private List<? extends StatisticsRecord<T>> rows = new ArrayList<>();
    /**
     * Footer values are indexed by model column. Indexes 0, 1 and 21 are never assigned and stay
     * null.
     */
    private final Object[] values = new Object[columnClasses.length];

    public StatisticsTableModel(String title) {
        this.title = title;
    }

    @Override
    public synchronized int getRowCount() {
        return rows.size();
    }

    @Override
    public int getColumnCount() {
        return columnTitles.length;
    }

    @Override
    public String getColumnName(int columnIndex) {
        if (columnIndex == 0) {
            return title;
        } else {
            return columnTitles[columnIndex];
        }
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return columnClasses[columnIndex];
    }

    @Override
    public synchronized Object getValueAt(int rowIndex, int columnIndex) {
        // An out-of-range row index throws from the list itself.
        final StatisticsRecord row = rows.get(rowIndex);
        switch (columnIndex) {
            case 0:
                return row.getType();
            case 1:
                return row.getPerHandAverage();
            case 2:
                return row.getSatIn();
            case 3:
                return row.getFlopSeenRate();
            case 4:
                return row.getVpipRate();
            case 5:
                return row.getPreflopRaiseRate();
            case 6:
                return row.getAggressionFactor();
            case 7:
                return row.getPostflopAggressionRate();
            case 8:
                return row.getThreeBetRate();
            case 9:
                return row.getBlindStealRate();
            case 10:
                return row.getCalledPreflopRaiseRate();
            case 11:
                return row.getCheckRaiseRate();
            case 12:
                return row.getContinuationBetFlopRate();
            case 13:
                return row.getFoldedToBlindStealRate();
            case 14:
                return row.getFoldedToFlopContinuationBetRate();
            case 15:
                return row.getFoldedToThreeBetRate();
            case 16:
                return row.getShowdownRate();
            case 17:
                return row.getShowdownWinRate();
            case 18:
                return row.getNonShowdownWinRate();
            case 19:
                // Money columns pick their currency per row: tournament chips when isWon is true,
                // real currency otherwise.
                return Money.of(row.getWinningPercent(), row.isWon() ? CurrencyType.TOURNAMENT_CHIPS : CurrencyType.REAL_CURRENCY);
            case 20:
                return Money.of(row.getWinnings(), row.isWon() ? CurrencyType.TOURNAMENT_CHIPS : CurrencyType.REAL_CURRENCY);
            case 21:
                return row.getTime();
            case 22:
                return row.getFourBetRate();
            case 23:
                return row.getFoldedToFourBetRate();
            case 24:
                return row.getContinuationBetTurnRate();
            case 25:
                return row.getFoldedToTurnContinuationBetRate();
            case 26:
                return Money.of(row.getShowdownCount(), row.isWon() ? CurrencyType.TOURNAMENT_CHIPS : CurrencyType.REAL_CURRENCY);
            case 27:
                return row.getDonkBetRate();
            case 28:
                return row.getSqueezeRate();
            case 29:
                return row.getCheckFoldRate();
        }
        // Any column outside 0 to 29 ends up here.
        throw new IndexOutOfBoundsException("Invalid column index: " + columnIndex);
    }

    public void setRows(final List<? extends StatisticsRecord<T>> rows) {
        // The list is stored as given, not copied.
        this.rows = rows;

        // The total TIMES_SEEN count is both footer column 2 and the divisor for the per-100-hands
        // figure below.
        final double hands = sumOf(rows, HandPlayerFact.TIMES_SEEN);
        values[2] = hands;
        values[3] = percentageOf(rows, HUDStatistic.FLOPS_SEEN_PERCENTAGE);
        values[4] = percentageOf(rows, HUDStatistic.VOLUNTARILY_PUT_MONEY_IN_POT);
        values[5] = percentageOf(rows, HUDStatistic.PREFLOP_RAISED_PERCENTAGE);
        values[6] = ratioOf(rows, HUDStatistic.AGGRESSION_FACTOR);
        values[7] = percentageOf(rows, HUDStatistic.AGGRESSION_FREQUENCY);
        values[8] = percentageOf(rows, HUDStatistic.THREE_BET_PERCENTAGE);
        values[9] = percentageOf(rows, HUDStatistic.BLIND_STEAL_PERCENTAGE);
        values[10] = percentageOf(rows, HUDStatistic.PREFLOP_CALLED_PERCENTAGE);
        values[11] = percentageOf(rows, HUDStatistic.CHECK_RAISED_PERCENTAGE);
        values[12] = percentageOf(rows, HUDStatistic.CONTINUATION_BET_FLOP);
        values[13] = percentageOf(rows, HUDStatistic.FOLDED_BIG_BLIND_TO_STEAL_PERCENTAGE);
        values[14] = percentageOf(rows, HUDStatistic.FOLDED_TO_CONTINUATION_BET_ON_FLOP);
        values[15] = percentageOf(rows, HUDStatistic.FOLDED_TO_THREE_BET);
        values[16] = percentageOf(rows, HUDStatistic.WENT_TO_SHOWDOWN);
        values[17] = percentageOf(rows, HUDStatistic.WON_AT_SHOWDOWN);
        values[18] = percentageOf(rows, HUDStatistic.WON_WITHOUT_SHOWDOWN);
        // With no rows, the three money footers become null instead of a computed amount.
        if (!rows.isEmpty()) {
            // The currency for all three money footers is taken from the first row's isWon alone.
            final boolean allOfASingleType = rows.get(0).isWon();
            final long winnings = rows.stream().mapToLong(StatisticsRecord::getWinnings).sum();
            // For example, winnings of 500 over 200 hands gives 500*100/200 = 250.0, which becomes
            // 250 when cast to long.
            final double bbp100Hands = winnings * 100 / hands;
            final long rakePaid = rows.stream().mapToLong(StatisticsRecord::getShowdownCount).sum();
            values[19] = Money.of((long) bbp100Hands, allOfASingleType ? CurrencyType.TOURNAMENT_CHIPS : CurrencyType.REAL_CURRENCY);
            values[20] = Money.of(winnings, allOfASingleType ? CurrencyType.TOURNAMENT_CHIPS : CurrencyType.REAL_CURRENCY);
            values[26] = Money.of(rakePaid, allOfASingleType ? CurrencyType.TOURNAMENT_CHIPS : CurrencyType.REAL_CURRENCY);
        } else {
            values[19] = null;
            values[20] = null;
            values[26] = null;
        }
        values[22] = percentageOf(rows, HUDStatistic.FOUR_BET_PERCENTAGE);
        values[23] = percentageOf(rows, HUDStatistic.FOLDED_TO_FOUR_BET);
        values[24] = percentageOf(rows, HUDStatistic.CONTINUATION_BET_TURN);
        values[25] = percentageOf(rows, HUDStatistic.FOLDED_TO_CONTINUATION_BET_ON_TURN);
        values[27] = percentageOf(rows, HUDStatistic.DONK_BET_FLOP);
        values[28] = percentageOf(rows, HUDStatistic.SQUEEZE_BET_PREFLOP);
        values[29] = percentageOf(rows, HUDStatistic.CHECK_FOLDED_PERCENTAGE);
        // Firing only after the footer array is filled means listeners that repaint see rows and
        // footer in step.
        fireTableDataChanged();
    }

    private double percentageOf(List<? extends StatisticsRecord<T>> rows, HUDStatistic hudStatistic) {
        // For example, numerator counts summing to 30 over a denominator summing to 120 give
        // 30*100.0/120 = 25.0. An empty list gives 0/0, which is NaN.
        return sumOf(rows, hudStatistic.getNumerator()) * 100.0 / sumOf(rows, hudStatistic.getDenominator());
    }

    private double ratioOf(List<? extends StatisticsRecord<T>> rows, HUDStatistic hudStatistic) {
        // For example, 45 over 15 gives 3.0. Unlike percentageOf, there is no scaling by 100.
        return sumOf(rows, hudStatistic.getNumerator()) / sumOf(rows, hudStatistic.getDenominator());
    }

    private double sumOf(List<? extends StatisticsRecord<T>> rows, HandPlayerFact handPlayerFact) {
        double sum = 0;
        for (StatisticsRecord<T> row : rows) {
            // Counts are summed as doubles, so the ratio and percentage divisions never use
            // integer division.
            sum += row.getCount(handPlayerFact);
        }
        return sum;
    }

    public StatisticsRecord<T> getRow(int index) {
        return rows.get(index);
    }

    @Override
    public Object getDisplayValue(JTable table, int modelColumnIndex) {
        // FooterBorder passes view column positions, so the index is converted to the model column
        // before reading the footer array. Footer cells therefore follow their columns when
        // columns are reordered.
        return values[table.convertColumnIndexToModel(modelColumnIndex)];
    }

}
