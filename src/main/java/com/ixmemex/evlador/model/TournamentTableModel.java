/*
 * Serves a list of tournament records to a Swing table, one record per row, and keeps a footer of
 * totals that the table reads through getDisplayValue. setRows copies the given collection,
 * rebuilds the footer from the copy, then fires a data-changed event so the view redraws rows and
 * footer together. Column index ties columnNames, columnClasses, the getValueAt cases and
 * footerValues together, so a new column must be added to all four at the same index.
 */
package com.ixmemex.evlador.model;

import com.ixmemex.evlador.database.TournamentRecord;
import com.ixmemex.evlador.gui.tables.CellValueProvider;
import com.ixmemex.evlador.gui.tables.SortableDateTime;
import com.ixmemex.evlador.tournament2.TournamentRank;
import com.ixmemex.evlador.translations.Messages2;
import com.google.common.collect.Lists;
import com.evlador.parser.model.GameType;
import com.evlador.parser.model.PokerNetwork;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import org.joda.time.Duration;

public class TournamentTableModel extends AbstractTableModel implements CellValueProvider {
    /**
     * Its length sets the column count, eleven here.
     */
    private static final String[] columnNames = {
            Messages2.getMessage("summary.tournament.date"),
            Messages2.getMessage("filter.pokernetwork"),
            Messages2.getMessage("summary.tournament.tournamentnumber"),
            Messages2.getMessage("summary.tournament.description"),
            Messages2.getMessage("summary.tournament.gametype"),
            Messages2.getMessage("summary.tournament.duration"),
            Messages2.getMessage("summary.tournament.buyin"),
            Messages2.getMessage("summary.tournament.winnings"),
            Messages2.getMessage("summary.tournament.take"),
            Messages2.getMessage("summary.tournament.numberofhands"),
            Messages2.getMessage("summary.tournament.result"),
    };

    /**
     * Must stay aligned with columnNames and the getValueAt cases.
     */
    private static final Class[] columnClasses = {SortableDateTime.class, PokerNetwork.class, TournamentRecord.class, String.class, GameType.class, Duration.class, Integer.class, Integer.class, Integer.class, Integer.class, TournamentRank.class};

    /**
     * One slot per column, read by getDisplayValue; every slot is null until setRows first runs.
     */
    private final Object[] footerValues = new Object[columnClasses.length];
    /**
     * Replaced, never modified in place, each time setRows is called.
     */
    private ArrayList<TournamentRecord> rows = new ArrayList<>();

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
        // rowIndex is a model index; an index outside the list throws from ArrayList.get.
        final TournamentRecord row = rows.get(rowIndex);

        switch (columnIndex) {
            case 0:
                // Wrapped so the value matches the SortableDateTime class declared for this
                // column.
                return SortableDateTime.of(row.getStartTime());
            case 1:
                return row.getNetwork();
            case 2:
                // The whole record is returned; columnClasses declares TournamentRecord for this
                // column.
                return row;
            case 3:
                return row.getDescription();
            case 4:
                return row.getGameType();
            case 5:
                return row.getDuration();
            case 6:
                // May be null, as the take and footer code allow for.
                return row.getBuyIn();
            case 7:
                return row.getHeroWinningsTotal();
            case 8:
                // With no buy-in recorded, it counts as 0, so take is the hero's total winnings.
                if (row.getBuyIn() == null) {
                    return row.getHeroWinningsTotal();
                } else {
                    // Example: winnings 500 and buy-in 110 give a take of 390.
                    return row.getHeroWinningsTotal() - row.getBuyIn();
                }
            case 9:
                return row.getHands();
            case 10:
                // The record's key fills the result column, which is declared as TournamentRank.
                return row.getKey();
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    public void setRows(Collection<TournamentRecord> c) {
        rows = Lists.newArrayList(c);
        // The footer is rebuilt before the event fires, so listeners never see new rows with old
        // totals.
        recomputeFooter();
        fireTableDataChanged();
    }

    private void recomputeFooter() {
        long totalBuyIn = 0;
        long totalPlayerWinnings = 0;
        long totalHands = 0;

        for (TournamentRecord row : rows) {
            // A missing buy-in counts as zero in the total.
            totalBuyIn += (row.getBuyIn() == null ? 0 : row.getBuyIn());
            totalPlayerWinnings += row.getHeroWinningsTotal();
            totalHands += row.getHands();
        }

        // Columns with no meaningful total are left null; index 0 is never set.
        footerValues[1] = null;
        footerValues[2] = null;
        footerValues[3] = null;
        footerValues[4] = null;
        footerValues[5] = null;
        // Example: buy-ins 100, missing and 50 with winnings 0, 300 and 0 give 150, 300 and a take
        // of 150.
        footerValues[6] = totalBuyIn;
        footerValues[7] = totalPlayerWinnings;
        // Footer take is winnings total minus buy-ins summed as zero where missing.
        footerValues[8] = totalPlayerWinnings - totalBuyIn;
        footerValues[9] = totalHands;
        footerValues[10] = null;
    }

    public TournamentRecord getRow(int rowIndex) {
        return rows.get(rowIndex);
    }

    @Override
    public Object getDisplayValue(JTable table, int columnIndex) {
        // Maps the view column back to the model index, so footer totals stay under their own
        // column after the user drags columns around.
        columnIndex = table.convertColumnIndexToModel(columnIndex);
        return footerValues[columnIndex];
    }
}
