/*
 * Table model for per-period play summaries: one row per DateSummary with a period label, hand
 * count, amount won, win rate per 100 hands, big blinds won and big blinds per 100. loadRows
 * replaces the rows and period together and recomputes column totals, which valueAt exposes per
 * view column. The period chosen in loadRows controls how getValueAt renders the first column.
 */
package com.ixmemex.evlador.gui.tables;

import com.ixmemex.evlador.model.DateSummary;
import com.ixmemex.evlador.model.GameDate;
import com.ixmemex.evlador.model.TimePeriod;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Translations;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.ISODateTimeFormat;

public class HandsByDayTableModel extends AbstractTableModel implements CellValueProvider {
    /**
     * Resolved once when the class loads, including the currency symbol, so each instance uses the
     * same headers.
     */
    private static final String[] columnNames =  {Translations.get("summary.handsbyday.date"),
            Translations.get("summary.handsbyday.handsplayed"),
            Translations.get("summary.handsbyday.dollarsWon", Preferences.getString(UserDefaults.CURRENCY_SYMBOL)),
            Translations.get("summary.handsbyday.wonPer100Hands", Preferences.getString(UserDefaults.CURRENCY_SYMBOL)),
            Translations.get("summary.handsbyday.bbsWon"),
            Translations.get("summary.handsbyday.bbsWonPer100Hands")};
    /**
     * Parallel to columnNames; both arrays must keep the same length and order as the switch in
     * getValueAt.
     */
    private static final Class[] columnClasses = {String.class, Long.class, Long.class, Long.class, Double.class, Double.class};
    /**
     * Column totals indexed like the columns. Index 0 is never written, so the date column's total
     * stays null.
     */
    private final Object[] values = new Object[columnClasses.length];
    private ArrayList<DateSummary> rows = new ArrayList<>();
    private TimePeriod period = TimePeriod.DAY;

    @Override
    public synchronized int getRowCount() {
        return rows.size();
    }

    public TimePeriod getPeriod() {
        return period;
    }

    public Object getRowKey(int row) {
        // -1 is the table's "no selection" row and maps to null instead of throwing.
        return row == -1 ? null : rows.get(row).getPeriodKey();
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public String getColumnName(int columnIndex) {
        return columnNames[columnIndex];
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return columnClasses[columnIndex];
    }

    @Override
    public synchronized Object getValueAt(int rowIndex, int columnIndex) {
        DateSummary summary = rows.get(rowIndex);
        switch (columnIndex) {
            case 0:
                // For DAY, WEEK, MONTH, YEAR and WEEKDAY the key must be a GameDate, and for HOUR
                // an Integer, or the casts below fail.
                Comparable date = summary.getPeriodKey();
                switch (period) {
                    case DAY:
                        return ((GameDate) date).getDate().toString(ISODateTimeFormat.yearMonthDay());
                    case WEEK:
                        return ((GameDate) date).getDate().toString(ISODateTimeFormat.weekyearWeek());
                    case MONTH:
                        return ((GameDate) date).getDate().toString(ISODateTimeFormat.yearMonth());
                    case YEAR:
                        return ((GameDate) date).getDate().toString(ISODateTimeFormat.year());
                    case WEEKDAY:
                        LocalDate ldate = ((GameDate) date).getDate();
                        // Joda numbers Monday as 1, so a Wednesday shows as "3. " followed by the
                        // full day name in the default locale.
                        return ldate.getDayOfWeek() + ". " + ldate.toString(DateTimeFormat.forPattern("EEEE"));
                    case HOUR: {
                        int hour = (Integer) date;
                        // Hour 9 gives "09:00 - 10:00". Hour 23 gives "23:00 - 24:00", because
                        // only the padding is applied.
                        return StringUtils.leftPad("" + hour, 2, '0') + ":00 - " +
                                StringUtils.leftPad("" + (hour + 1), 2, '0') + ":00";
                    }
                    default:
                        // Reached only for a period this switch does not list.
                        throw new IllegalStateException();
                }
            case 1: return summary.getHandsPlayed();
            case 2: return summary.getAmountWon();
            case 3: return summary.getAmountWonPer100Hands();
            case 4: return summary.getBigBlindsWon();
            case 5: return summary.getBigBlindsWonPer100Hands();
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    public void loadRows(TimePeriod period, List<DateSummary> rows) {
        this.period = period;
        // Copies the caller's list, so later changes to that list do not alter the model.
        this.rows = Lists.newArrayList(rows);
        // compute totals
        long estimatedHandsPlayed = 0;
        long estimatedDollarsWon = 0;
        double estimatedBigBigWon = 0;
        for (DateSummary dateSummary : this.rows) {
            estimatedHandsPlayed += dateSummary.getHandsPlayed();
            estimatedDollarsWon += dateSummary.getAmountWon();
            estimatedBigBigWon += dateSummary.getBigBlindsWon();
        }
        values[1] = estimatedHandsPlayed;
        values[2] = estimatedDollarsWon;
        // Example: 500 hands and 1200 won give 1200 * 100.0 / 500 = 240.0. Zero hands yield 0.0
        // instead of dividing by zero.
        values[3] = estimatedHandsPlayed == 0 ? 0.0 : (estimatedDollarsWon * 100.0) / estimatedHandsPlayed;
        values[4] = estimatedBigBigWon;
        // Same per-100 rate for big blinds. Zero hands store the boxed Integer 0 here.
        values[5] = estimatedHandsPlayed == 0 ? 0 : (estimatedBigBigWon * 100f) / estimatedHandsPlayed;

        // Notifies listeners only after both the rows and the totals are updated, so a repaint
        // sees a consistent state.
        fireTableDataChanged();
    }

    public DateSummary getRow(int row) {
        return rows.get(row);
    }

    public Object getTotal(int columnIndex) {
        // Index 0 returns null. Other indexes return the value from the last loadRows, or null
        // before any load.
        return values[columnIndex];
    }

    @Override
    public Object valueAt(JTable table, int column) {
        // The table passes a view column, which is mapped to the model column because users can
        // reorder columns.
        return getTotal(table.convertColumnIndexToModel(column));
    }
}
