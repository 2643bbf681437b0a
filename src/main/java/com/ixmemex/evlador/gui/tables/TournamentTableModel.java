/*
 * Table model over a list of tournaments with eleven fixed columns. getValueAt maps each column
 * index to one tournament value, and column 2 returns the tournament object itself. setTournaments
 * replaces the list, recomputes the per-column totals and then notifies listeners. As a
 * CellValueProvider, valueAt turns a view column into a model column and returns that column's
 * total, with null where no total exists. Row count and cell reads are synchronized on the model.
 */
package com.ixmemex.evlador.gui.tables;

import com.ixmemex.evlador.model.SortableTime;
import com.ixmemex.evlador.model.tournaments.Tournament;
import com.ixmemex.evlador.tournament.FinishPosition;
import com.ixmemex.evlador.translations.Translations;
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
     * Translated once at class load. The order must match columnClasses and the switch in
     * getValueAt.
     */
    static private final String[] columnNames = {
            Translations.translate("summary.tournament.date"),                // 0
            Translations.translate("filter.pokernetwork"),                   // 1
            Translations.translate("summary.tournament.tournamentnumber"),   // 2
            Translations.translate("summary.tournament.description"),        // 3
            Translations.translate("summary.tournament.gametype"),           // 4
            Translations.translate("summary.tournament.duration"),           // 5
            Translations.translate("summary.tournament.buyin"),              // 6
            Translations.translate("summary.tournament.winnings"),           // 7
            Translations.translate("summary.tournament.take"),               // 8
            Translations.translate("summary.tournament.numberofhands"),      // 9
            Translations.translate("summary.tournament.result")};            // 10

    /**
     * One class per column, the same length as columnNames; the totals array is sized from this.
     */
    static private final Class[] columnClasses = {
            SortableTime.class,   // 0
            PokerNetwork.class,   // 1
            Tournament.class,     // 2
            String.class,         // 3
            GameType.class,       // 4
            Duration.class,       // 5
            Integer.class,        // 6
            Integer.class,        // 7
            Integer.class,        // 8
            Integer.class,        // 9
            FinishPosition.class  // 10
    };

    /**
     * One slot per model column. Slots 6–9 hold long sums, and the other slots hold null.
     */
    final private Object[] totals;
    /**
     * Replaced as a whole by setTournaments, so row indexes taken earlier can point to different
     * tournaments afterwards.
     */
    private ArrayList<Tournament> tournaments;

    public TournamentTableModel() {
        totals = new Object[columnClasses.length];
        tournaments = new ArrayList<Tournament>();
    }

    @Override
    public synchronized int getRowCount() {
        return tournaments.size();
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public String getColumnName(int column) {
        return columnNames[column];
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return columnClasses[column];
    }

    @Override
    public synchronized Object getValueAt(int rowIndex, int columnIndex) {
        // A row outside the list throws from ArrayList.get.
        Tournament tournament = tournaments.get(rowIndex);
        switch (columnIndex) {
            case 0:
                return SortableTime.of(tournament.getStart());
            case 1:
                return tournament.getNetwork();
            case 2:
                return tournament;
            case 3:
                return tournament.getName();
            case 4:
                return tournament.getGameType();
            case 5:
                return tournament.getDuration();
            case 6:
                return tournament.getTableSize();
            case 7:
                return tournament.getAddOns();
            case 8:
                // When getTableSize is null, it counts as 0, so this column shows getAddOns. Otherwise it shows
                // getAddOns minus getTableSize, for example 500 - 300 = 200.
                if (tournament.getTableSize() == null) {
                    return tournament.getAddOns();
                } else {
                    return tournament.getAddOns() - tournament.getTableSize();
                }
            case 9:
                return tournament.getPrizeCents();
            case 10:
                return tournament.getStats();
        }
        // Reached only for a column index outside 0–10.
        throw new IndexOutOfBoundsException();
    }

    public void setTournaments(Collection<Tournament> tournaments) {
        // Lists.newArrayList copies the collection into a new list, so later changes to the
        // caller's collection do not reach the model.
        this.tournaments = Lists.newArrayList(tournaments);
        // Totals are computed before the event, so listeners that read totals see the new values.
        computeTotals();
        fireTableDataChanged();
    }

    private void computeTotals() {
        // Sums are kept as long. A null getTableSize counts as 0, in the same way as in column 8.
        long thisAmountTotal = 0, lastAmountTotal = 0, prizesTotal = 0;
        for (Tournament tournament : tournaments) {
            thisAmountTotal += (tournament.getTableSize() == null ? 0 : tournament.getTableSize());
            lastAmountTotal += tournament.getAddOns();
            prizesTotal += tournament.getPrizeCents();
        }
        // totals[0] is never assigned and stays null.
        totals[1] = null;
        totals[2] = null;
        totals[3] = null;
        totals[4] = null;
        totals[5] = null;
        totals[6] = thisAmountTotal;
        totals[7] = lastAmountTotal;
        // Take total equals the add-on total minus the table-size total, for example 1500 - 900 =
        // 600, which matches the sum of the per-row column 8 values.
        totals[8] = lastAmountTotal - thisAmountTotal;
        totals[9] = prizesTotal;
        totals[10] = null;
    }

    public Tournament getTournament(int rowNumber) {
        return tournaments.get(rowNumber);
    }

    public Object getTotal(int column) {
        return totals[column];
    }

    @Override
    public Object valueAt(JTable table, int column) {
        // The view index is converted to a model index so that moved columns still get their own
        // total.
        return getTotal(table.convertColumnIndexToModel(column));
    }
}
