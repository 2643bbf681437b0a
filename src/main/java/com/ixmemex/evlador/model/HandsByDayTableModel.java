/*
 * Backs a Swing table with one summary row per day, week, month, year, weekday or hour, showing
 * hands played and winnings in money and in big blinds. setData replaces the rows, records how
 * first-column keys are shown, recomputes the totals and tells listeners that the table changed.
 * getValueAt formats each cell on demand from the stored row. getDisplayValue returns the total
 * for a view column; the totals are kept apart from the row list.
 */
package com.ixmemex.evlador.model;

import com.ixmemex.evlador.database.SimpleDate;
import com.ixmemex.evlador.gui.TimePeriod;
import com.ixmemex.evlador.gui.tables.CellValueProvider;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Messages2;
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
     * Labels are resolved once, when the class loads, so the currency symbol read from preferences
     * here stays fixed for the life of the class.
     */
    private static final String COLUMN_NAMES[] = new String[]{
            Messages2.getMessage("summary.handsbyday.date"),
            Messages2.getMessage("summary.handsbyday.handsplayed"),
            Messages2.getMessage("summary.handsbyday.dollarsWon", Preferences.getString(UserDefaults.CURRENCY_SYMBOL)),
            Messages2.getMessage("summary.handsbyday.wonPer100Hands", Preferences.getString(UserDefaults.CURRENCY_SYMBOL)),
            Messages2.getMessage("summary.handsbyday.bbsWon"),
            Messages2.getMessage("summary.handsbyday.bbsWonPer100Hands")
    };

    private static final Class COLUMN_CLASSES[] = new Class[]{
            String.class, Long.class, Long.class, Long.class, Long.class, Long.class
    };

    /**
     * Indexed like the columns. Index 0 is never set and stays null, because the date column has
     * no total.
     */
    private final Object[] totals = new Object[COLUMN_CLASSES.length];

    private ArrayList<DateSummaryRow> rows = new ArrayList<DateSummaryRow>();
    private TimePeriod timePeriod = TimePeriod.DAY;

    public synchronized int getRowCount() {
        return rows.size();
    }

    public TimePeriod getTimePeriod() {
        return timePeriod;
    }

    public Object getRowKey(int modelIndex) {
        // JTable reports -1 when no row is selected; that case returns null instead of raising an
        // index error.
        if (modelIndex != -1) {
            return rows.get(modelIndex).getKey();
        }
        return null;
    }

    public int getColumnCount() {
        return COLUMN_NAMES.length;
    }

    public String getColumnName(int col) {
        return COLUMN_NAMES[col];
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return COLUMN_CLASSES[columnIndex];
    }

    public synchronized Object getValueAt(int row, int col) {
        DateSummaryRow summary = rows.get(row);
        switch (col) {
            case 0:
                Comparable key = summary.getKey();
                // The key's type depends on the period: a SimpleDate for the date-based periods
                // and an Integer for HOUR. The casts below therefore need setData to receive rows
                // whose keys match its period.
                switch (timePeriod) {
                    case DAY:
                        return ((SimpleDate) key).getDate().toString(ISODateTimeFormat.yearMonthDay());
                    case WEEK:
                        return ((SimpleDate) key).getDate().toString(ISODateTimeFormat.weekyearWeek());
                    case MONTH:
                        return ((SimpleDate) key).getDate().toString(ISODateTimeFormat.yearMonth());
                    case YEAR:
                        return ((SimpleDate) key).getDate().toString(ISODateTimeFormat.year());
                    case WEEKDAY:
                        LocalDate date = ((SimpleDate) key).getDate();
                        // Joda numbers weekdays from 1 for Monday to 7 for Sunday, so a Monday key
                        // shows as "1. " followed by the day's name in the default locale.
                        return date.getDayOfWeek() + ". " + date.toString(DateTimeFormat.forPattern("EEEE"));
                    case HOUR:
                        int hour = (Integer) key;
                        // For key 7 this gives "07:00 - 08:00", and for hour 23 it gives "23:00 -
                        // 24:00".
                        return StringUtils.leftPad("" + hour, 2, '0') + ":00 - " + StringUtils.leftPad("" + (hour + 1), 2, '0') + ":00";
                    default:
                        throw new IllegalStateException();
                }
            case 1:
                return summary.getHandsPlayed();
            case 2:
                return summary.getDollarsWon();
            case 3:
                return summary.getWonPer100Hands();
            case 4:
                return summary.getBbsWon();
            case 5:
                return summary.getBbsWonPer100Hands();
        }
        throw new IndexOutOfBoundsException();
    }

    public void setData(TimePeriod timePeriod, List<DateSummaryRow> newRows) {
        this.timePeriod = timePeriod;
        // Copies the list, so later changes to the caller's list don't alter the table.
        rows = Lists.newArrayList(newRows);

        long handsTot = 0;
        long dollarsTot = 0;
        long bbWon = 0;
        for (DateSummaryRow row : rows) {
            handsTot += row.getHandsPlayed();
            dollarsTot += row.getDollarsWon();
            bbWon += row.getBbsWon();
        }
        totals[1] = handsTot;
        totals[2] = dollarsTot;
        // With 200 hands and 500 won, this is 500 * 100.0 / 200 = 250.0. With no hands the total
        // is 0.0, because the double division would otherwise give NaN or infinity.
        totals[3] = handsTot == 0 ? 0.0 : (dollarsTot * 100.0) / handsTot; // dollars per 100 hands
        totals[4] = bbWon;
        totals[5] = handsTot == 0 ? 0.0 : (bbWon * 100.0) / handsTot; // big blinds won per 100 hands

        // Fired only after both rows and totals are set, so listeners redraw with values that
        // agree.
        fireTableDataChanged();
    }

    public DateSummaryRow getRow(int row) {
        return rows.get(row);
    }

    @Override
    public Object getDisplayValue(JTable table, int column) {
        // Converts the view column to the model column, so the totals stay aligned after the user
        // reorders columns.
        return totals[table.convertColumnIndexToModel(column)];
    }
}
