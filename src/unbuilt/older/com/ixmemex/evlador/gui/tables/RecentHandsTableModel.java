/*
 * Supplies one row per HandRecord for a recent-hands table with 14 columns. The headers, the
 * column classes and the cases of getValueAt are three parallel lists indexed by column, so a new
 * column must go into all three at the same position. Only column 0, the star flag, can be edited.
 * Setting it updates the record at once and queues the database update. setRows replaces the whole
 * list and tells listeners that all data changed.
 */
package com.ixmemex.evlador.gui.tables;

import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.database.HandQueries;
import com.ixmemex.evlador.database.HandRecord;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.translations.Messages2;
import com.evlador.parser.handevaluator.classes.EquivalenceClass;
import com.evlador.parser.model.Cards;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.Street;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import javax.swing.table.AbstractTableModel;

public class RecentHandsTableModel extends AbstractTableModel {

    /**
     * Built once per model, so the currency symbol in two headers is read when the model is
     * created and does not follow later preference changes.
     */
    private final String[] columnHeaders = new String[]{
            "",                                                         // Starred?
            Messages2.getMessage("summary.recenthands.date"),           // Date
            Messages2.getMessage("summary.recenthands.network"),        // Network
            Messages2.getMessage("summary.recenthands.downcards"),      // Down Cards
            Messages2.getMessage("summary.recenthands.communitycards"), // Community Cards
            Messages2.getMessage("summary.recenthands.hand"),           // Hand
            Messages2.getMessage("summary.recenthands.winnings", Preferences.getString(UserDefaults.CURRENCY_SYMBOL)),       // Winnings
            Messages2.getMessage("summary.recenthands.winnings.bb"),    // Winnings (bb)
            Messages2.getMessage("summary.recenthands.position"),       // Position
            Messages2.getMessage("summary.recenthands.allin"),          // Street
            Messages2.getMessage("summary.recenthands.equitypercentage"),   // Equity %
            Messages2.getMessage("summary.recenthands.evdiff", Preferences.getString(UserDefaults.CURRENCY_SYMBOL)),         // EV diff
            Messages2.getMessage("summary.recenthands.rakepaid"),       // Rake paid
            Messages2.getMessage("summary.recenthands.run-it-twice"),    // Run it twice
    };

    /**
     * JTable picks each column's default renderer and editor by these classes, so column 0, being
     * Boolean, gets a boolean cell by default.
     */
    private final Class[] columnClasses = new Class[]{
            Boolean.class,
            SortableDateTime.class,
            PokerNetwork.class,
            Cards.class,
            Cards.class,
            EquivalenceClass[].class,
            Money.class,
            Double.class,
            String.class,
            Street.class,
            Double.class,
            Integer.class,
            Integer.class,
            String.class,
    };

    /**
     * The list is held by reference: getRows returns it and setRows keeps the caller's list.
     * Changes made to it directly fire no table event.
     */
    private List<HandRecord> rows = new ArrayList<>();

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public int getColumnCount() {
        return columnHeaders.length;
    }

    @Override
    public String getColumnName(int column) {
        return columnHeaders[column];
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return columnClasses[column];
    }


    @Override
    public Object getValueAt(int row, int column) {
        HandRecord hand;
        // A row outside the list throws from List.get.
        hand = rows.get(row);
        switch (column) {
            case 0:
                return hand.isStar();
            case 1:
                return hand.getStartTime();
            case 2:
                return hand.getNetwork();
            case 3:
                return hand.getPlayerCards();
            case 4:
                return hand.getBoardCards();
            case 5:
                final EquivalenceClass ec1 = hand.getHandClass();
                final EquivalenceClass ec2 = hand.getOmahaLowClass();
                final EquivalenceClass[] array;
                // Omaha hands give an empty array. Other hands give the hand class alone, or the
                // hand class followed by the low class when one is present.
                if (hand.isOmaha()) {
                    array = new EquivalenceClass[]{};
                } else if (ec2 == null) {
                    array = new EquivalenceClass[]{ec1};
                } else {
                    array = new EquivalenceClass[]{ec1, ec2};
                }
                return array;
            case 6:
                return hand.getTakeInMoney();
            case 7:
                return hand.getTakeInBigBlinds();
            case 8:
                return hand.getPosition().toString();
            case 9:
                return hand.getStreet();
            case 10:
                return hand.getEquityPercentDisplay();
            case 11:
                return hand.getEquityValueDiffMoney();
            case 12:
                return hand.getRakePaidMoney();
            case 13:
                // Tournament hands show "--"; other hands show a localized yes or no.
                if(hand.isTournament()) {
                    return "--";
                } else {
                    return hand.isRunItTwice() ? Messages2.getMessage("button.yes") : Messages2.getMessage("button.no");
                }
        }
        // Reached only for a column outside 0 to 13.
        throw new IndexOutOfBoundsException();
    }

    @Override
    public void setValueAt(Object value, final int row, int column) {
        // The column argument is not checked; only column 0 is editable, and its value must be a
        // Boolean.
        final Boolean newState = (Boolean) value;
        // The record changes at once, so the table shows the new star before the queued database
        // task runs.
        rows.get(row).setStar(newState);
        // The game id is read now, so a later setRows cannot change which hand the task updates.
        final int gameId = rows.get(row).getGameId();
        // Executors.callable wraps the Runnable so it can be submitted as a task returning null,
        // queued at medium priority.
        DatabaseServer.getInstance().submit(Executors.callable(new Runnable() {
            @Override
            public void run() {
                HandQueries.updateStarred(newState, new int[]{gameId});
            }
        }), DatabaseTaskPriority.MEDIUM);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return column == 0;
    }

    public List<HandRecord> getRows() {
        return rows;
    }

    public void setRows(List<HandRecord> rows) {
        this.rows = rows;
        // Listeners reload every row and the row count from the new list.
        fireTableDataChanged();
    }

    /**
     * The index is a model row, so a row from a sorted view must be converted first.
     */
    public HandRecord getRow(int row) {
        return rows.get(row);
    }
}
