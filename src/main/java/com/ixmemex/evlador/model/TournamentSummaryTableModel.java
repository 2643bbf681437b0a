/*
 * Swing table model with one row per BuyInStatistics and a footer of totals for the same columns.
 * setRows copies the given rows, recomputes the footer, then fires a data change so views redraw.
 * getValueAt derives net winnings, winnings per tournament, ROI and in-the-money percentage from
 * each row's counts. getDisplayValue supplies the footer value for a view column.
 */
package com.ixmemex.evlador.model;

import com.ixmemex.evlador.database.BuyInEntries;
import com.ixmemex.evlador.gui.tables.CellValueProvider;
import com.ixmemex.evlador.translations.Messages2;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class TournamentSummaryTableModel extends AbstractTableModel implements CellValueProvider {
    /**
     * Column names, column classes and footer values are parallel arrays indexed by model column,
     * so a new column needs an entry in each array and a case in getValueAt.
     */
    private static final String[] columnNames = {
            Messages2.getMessage("summary.tournamentbytype.type"),
            Messages2.getMessage("summary.tournamentbyday.tournamentsplayed"),
            Messages2.getMessage("summary.tournamentbyday.handsplayed"),
            Messages2.getMessage("summary.tournamentbyday.totalbuyin"),
            Messages2.getMessage("summary.tournamentbyday.totalwinnings"),
            Messages2.getMessage("summary.tournamentbyday.netwinnings"),
            Messages2.getMessage("summary.tournamentbyday.wonpertournament"),
            Messages2.getMessage("summary.tournamentbyday.roi"),
            Messages2.getMessage("summary.tournamentbyday.itm"),
    };

    private static final Class[] columnClasses = {BuyInEntries.class, Long.class, Long.class,
            Long.class, Long.class, Long.class, Long.class, Long.class, Long.class};

    /**
     * Index 0, the type column, is never assigned and stays null.
     */
    private final Object[] footerValues = new Object[columnClasses.length];
    private ArrayList<BuyInStatistics> rows = new ArrayList<BuyInStatistics>();

    @Override
    public synchronized int getRowCount() {
        return rows.size();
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
        final BuyInStatistics row = rows.get(rowIndex);

        switch (columnIndex) {
            case 0:
                return row.getType();
            case 1:
                return row.getTournamentCount();
            case 2:
                return row.getHandCount();
            case 3:
                return row.getTotalBuyIn();
            case 4:
                return row.getTotalWinnings();
            case 5:
                return row.getTotalWinnings() - row.getTotalBuyIn();
            case 6:
                // Uses integer division, so any fraction of the per-tournament amount is dropped.
                return (row.getTotalWinnings() - row.getTotalBuyIn()) / row.getTournamentCount();
            case 7: {
                long buyIn = row.getTotalBuyIn();
                long playerWinnings = row.getTotalWinnings();
                // Multiplying by 100 before dividing keeps whole-percent precision: a buy-in of
                // 1000 with winnings of 1500 gives 100 * 500 / 1000 = 50. A zero buy-in yields 0
                // instead of dividing by zero.
                return buyIn == 0 ? 0 : 100 * (playerWinnings - buyIn) / buyIn;
            }
            case 8: {
                long totalTournaments = row.getTournamentCount();
                long bountyTotal = row.getInTheMoneyCount();
                // For example, 1 cashed tournament out of 3 gives 100 * 1 / 3 = 33, and the
                // remainder is dropped.
                return totalTournaments == 0 ? 0 : 100 * bountyTotal / totalTournaments;
            }
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Copying into a new list means later changes to the caller's collection do not reach the
     * table.
     */
    public void setRows(Collection<BuyInStatistics> c) {
        rows = Lists.newArrayList(c);
        recomputeFooter();
        fireTableDataChanged();
    }

    /**
     * Sums each count over all rows, then derives the footer ratios from those sums instead of
     * averaging the row ratios, so rows with more tournaments weigh more. The zero checks make an
     * empty table show 0 in the ratio columns.
     */
    private void recomputeFooter() {
        long totalTournaments = 0;
        long totalHands = 0;
        long totalPlayerWinnings = 0;
        long totalBuyIn = 0;
        long bountyTotal = 0;

        for (BuyInStatistics row : rows) {
            bountyTotal += row.getInTheMoneyCount();
            totalTournaments += row.getTournamentCount();
            totalPlayerWinnings += row.getTotalWinnings();
            totalBuyIn += row.getTotalBuyIn();
            totalHands += row.getHandCount();
        }

        footerValues[1] = totalTournaments;
        footerValues[2] = totalHands;
        footerValues[3] = totalBuyIn;
        footerValues[4] = totalPlayerWinnings;
        footerValues[5] = totalPlayerWinnings - totalBuyIn;
        footerValues[6] = totalTournaments == 0 ? 0 : (totalPlayerWinnings - totalBuyIn) / totalTournaments;
        footerValues[7] = totalBuyIn == 0 ? 0 : 100 * (totalPlayerWinnings - totalBuyIn) / totalBuyIn;
        footerValues[8] = totalTournaments == 0 ? 0 : 100 * bountyTotal / totalTournaments;
    }

    public BuyInStatistics getRow(int rowIndex) {
        return rows.get(rowIndex);
    }

    @Override
    public Object getDisplayValue(JTable table, int columnIndex) {
        // The table passes a view column index; converting it to the model index keeps each footer
        // value under its column after the user reorders columns.
        columnIndex = table.convertColumnIndexToModel(columnIndex);
        return footerValues[columnIndex];
    }
}
