/*
 * Feeds a Swing table with one row per time period of tournament statistics, plus a set of totals.
 * load replaces the row list, sums every row into the values array and fires a data-changed event.
 * getValueAt then derives each cell from its row on demand, formatting the first column according
 * to the current period, while getDisplayValue serves the totals by model column. Net,
 * per-tournament, ROI and in-the-money figures are computed rather than stored, and every division
 * is an integer one guarded against a zero divisor.
 */
package com.ixmemex.evlador.model;

import com.ixmemex.evlador.database.SimpleDate;
import com.ixmemex.evlador.gui.TimePeriod;
import com.ixmemex.evlador.gui.tables.CellValueProvider;
import com.ixmemex.evlador.translations.Messages2;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.ISODateTimeFormat;

public class TournamentByDayTableModel extends AbstractTableModel implements CellValueProvider {

    /**
     * Resolved once when the class loads, so the headers keep the language that was in effect at
     * that time.
     */
    private static final String[] COLUMN_NAMES = {
            Messages2.getString("summary.tournamentbyday.date"),
            Messages2.getString("summary.tournamentbyday.tournamentsplayed"),
            Messages2.getString("summary.tournamentbyday.handsplayed"),
            Messages2.getString("summary.tournamentbyday.totalbuyin"),
            Messages2.getString("summary.tournamentbyday.totalwinnings"),
            Messages2.getString("summary.tournamentbyday.netwinnings"),
            Messages2.getString("summary.tournamentbyday.wonpertournament"),
            Messages2.getString("summary.tournamentbyday.roi"),
            Messages2.getString("summary.tournamentbyday.itm")
    };
    private static final Class[] COLUMN_CLASSES = {
            String.class,
            Long.class,
            Long.class,
            Long.class,
            Long.class,
            Long.class,
            Long.class,
            Long.class,
            Long.class
    };

    /**
     * Totals for each model column, filled by load; slot 0 is never written and stays null.
     */
    private final Object[] values = new Object[COLUMN_CLASSES.length];

    private ArrayList<PeriodStatistics> rows = new ArrayList<PeriodStatistics>();
    private TimePeriod period = TimePeriod.DAY;

    @Override
    public synchronized int getRowCount() {
        return rows.size();
    }

    public TimePeriod getPeriod() {
        return period;
    }

    public Object getRowKey(int row) {
        // JTable reports -1 when no row is selected, so -1 maps to no key instead of an index
        // error.
        if (row != -1) {
            return rows.get(row).getPeriodKey();
        } else {
            return null;
        }
    }

    @Override
    public int getColumnCount() {
        return COLUMN_NAMES.length;
    }

    @Override
    public String getColumnName(int columnIndex) {
        return COLUMN_NAMES[columnIndex];
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return COLUMN_CLASSES[columnIndex];
    }

    @Override
    public synchronized Object getValueAt(int rowIndex, int columnIndex) {
        // rowIndex must be below getRowCount, or rows.get throws.
        final PeriodStatistics row = rows.get(rowIndex);
        switch (columnIndex) {
            case 0:
                Comparable date = row.getPeriodKey();
                // For every period except HOUR the key must be a SimpleDate; HOUR expects an
                // Integer hour.
                switch (period) {
                    case DAY:
                        return ((SimpleDate) date).getDate().toString(ISODateTimeFormat.yearMonthDay());
                    case WEEK:
                        return ((SimpleDate) date).getDate().toString(ISODateTimeFormat.weekyearWeek());
                    case MONTH:
                        return ((SimpleDate) date).getDate().toString(ISODateTimeFormat.yearMonth());
                    case YEAR:
                        return ((SimpleDate) date).getDate().toString(ISODateTimeFormat.year());
                    case WEEKDAY:
                        LocalDate localDate = ((SimpleDate) date).getDate();
                        // Joda numbers weekdays from 1 for Monday, so a Monday key shows as "1. "
                        // followed by the day name in the default locale.
                        return localDate.getDayOfWeek() + ". " + localDate.toString(DateTimeFormat.forPattern("EEEE"));
                    case HOUR:
                        int hour = (Integer) date;
                        // Hour 9 gives "09:00 - 10:00", and hour 23 gives "23:00 - 24:00".
                        return StringUtils.leftPad("" + hour, 2, '0') + ":00 - " + StringUtils.leftPad("" + (hour + 1), 2, '0') + ":00";
                }
                // Reached for any period value not matched above.
                throw new IllegalStateException();
            case 1:
                return row.getTournamentsPlayed();
            case 2:
                return row.getHandsPlayed();
            case 3:
                return row.getTotalBuyin();
            case 4:
                return row.getTotalWinnings();
            case 5:
                return row.getTotalWinnings() - row.getTotalBuyin();
            case 6:
                // Per-row tournament count is used as the divisor; a row with none played shows 0,
                // as the totals in load do.
                return row.getTournamentsPlayed() == 0 ? 0L : (row.getTotalWinnings() - row.getTotalBuyin()) / row.getTournamentsPlayed();
            case 7:
                // ROI in whole percent, truncated: a buy-in of 100 and winnings of 150 give
                // 100*50/100 = 50, and a zero buy-in shows 0.
                long totalBuyin = row.getTotalBuyin();
                long totalWon = row.getTotalWinnings();
                return totalBuyin == 0 ? 0L : 100 * (totalWon - totalBuyin) / totalBuyin;
            case 8:
                long tournamentsPlayed = row.getTournamentsPlayed();
                long tournamentsInTheMoney = row.getTournamentsInTheMoney();
                // Whole percent of tournaments cashed, truncated: 3 of 8 gives 300/8 = 37.
                return tournamentsPlayed == 0 ? 0L : 100 * tournamentsInTheMoney / tournamentsPlayed;
        }
        throw new IndexOutOfBoundsException();
    }

    public void load(TimePeriod period, Collection<PeriodStatistics> rows) {
        this.period = period;
        // Copies the given collection, so later changes to it do not alter the table.
        this.rows = Lists.newArrayList(rows);

        long totalItm = 0;
        long totalTournaments = 0;
        long totalWon = 0;
        long totalBuyin = 0;

        long totalHands = 0;
        for (PeriodStatistics row : this.rows) {
            totalItm += row.getTournamentsInTheMoney();
            totalTournaments += row.getTournamentsPlayed();
            totalWon += row.getTotalWinnings();
            totalBuyin += row.getTotalBuyin();
            totalHands += row.getHandsPlayed();
        }

        values[1] = totalTournaments;
        values[2] = totalHands;
        values[3] = totalBuyin;
        values[4] = totalWon;
        values[5] = totalWon - totalBuyin;
        // Totals are ratios of sums, not averages of the row ratios: one tournament netting 100
        // and three netting -20 between them give 80/4 = 20.
        values[6] = totalTournaments == 0 ? 0L : (totalWon - totalBuyin) / totalTournaments;
        values[7] = totalBuyin == 0 ? 0L : 100 * (totalWon - totalBuyin) / totalBuyin;
        values[8] = totalTournaments == 0 ? 0L : 100 * totalItm / totalTournaments;

        // Tells listeners that the row count and every cell may have changed, so the table reads
        // them again.
        fireTableDataChanged();
    }

    public PeriodStatistics getRow(int row) {
        return rows.get(row);
    }

    @Override
    public Object getDisplayValue(JTable table, int columnIndex) {
        // Converts the view column to the model index, so the totals still line up after the user
        // reorders columns.
        return values[table.convertColumnIndexToModel(columnIndex)];
    }
}
