/*
 * Backs the recent-hands table with a list of HandRecord2 rows and maps each of 16 columns to a
 * getter on the row. Column names and classes are parallel arrays, and getValueAt's cases 0 to 15
 * follow the same indices, so adding a column means changing all three together. Only column 0 is
 * editable. An edit updates the row in memory at once, then stores the starred flag through a
 * database task submitted at medium priority. setRows swaps in a whole list and notifies
 * listeners.
 */
package com.ixmemex.evlador.gui.tables;

import com.ixmemex.evlador.database.customformulas.AnalysisRepository;
import com.ixmemex.evlador.model.HandRecord2;
import com.ixmemex.evlador.model.Money;
import com.ixmemex.evlador.model.SortableTime;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.services.DatabaseTaskService;
import com.evlador.parser.handevaluator.classes.EquivalenceClass;
import com.evlador.parser.model.Cards;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.Street;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import javax.swing.table.AbstractTableModel;

import static com.ixmemex.evlador.translations.Translations.translate;

public class RecentHandsTableModel extends AbstractTableModel {

    /**
     * Names are translated once, when the model is built. The currency symbol in two headers is
     * read from preferences at that moment, so a later change shows only in a new model. Column 0
     * has an empty header.
     */
    private final String columnNames[] = {
            "",
            translate("summary.recenthands.date"),
            translate("summary.recenthands.network"),
            translate("summary.recenthands.downcards"),
            translate("summary.recenthands.communitycards"),
            translate("summary.recenthands.hand"),
            translate("summary.recenthands.winnings", Preferences.getString(UserDefaults.CURRENCY_SYMBOL)),
            translate("summary.recenthands.winnings.bb"),
            translate("summary.recenthands.position"),
            translate("summary.recenthands.allin"),
            translate("summary.recenthands.equitypercentage"),
            translate("summary.recenthands.evdiff", Preferences.getString(UserDefaults.CURRENCY_SYMBOL)),
            translate("summary.recenthands.rakepaid"),
            translate("summary.recenthands.run-it-twice"),
            translate("summary.recenthands.ai.analysis"),
            translate("summary.recenthands.verified")
    };

    /**
     * JTable picks default renderers and editors by these classes. The entry at index i must match
     * the type getValueAt returns for column i.
     */
    private final Class columnClasses[] = {
            Boolean.class,
            SortableTime.class,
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
            String.class,
            String.class,
    };

    /**
     * Held by reference: setRows stores the caller's list and getRows returns it. Changes made to
     * that list from outside show here without any table event.
     */
    private List<HandRecord2> rows;

    public RecentHandsTableModel() {
        rows = new ArrayList<>();
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public String getColumnName(int columnIndex) {
        // An index past 15 throws ArrayIndexOutOfBoundsException from the array.
        return columnNames[columnIndex];
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return columnClasses[columnIndex];
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        HandRecord2 row = rows.get(rowIndex);

        switch (columnIndex) {
            case 0:
                return row.isShowdown();
            case 1:
                return row.getTimestamp();
            case 2:
                return row.getNetwork();
            case 3:
                return row.getHoleCards();
            case 4:
                return row.getCommunityCards();
            case 5:
                EquivalenceClass holeclass = row.getHandClass();
                EquivalenceClass boardclass = row.getOmahaLowClass();

                // The array length tells the renderer how many classes to show. Five- or six-card
                // Omaha gives 0. A hand without an Omaha low class gives 1, the hand class. A hand
                // with a low class gives 2, hand class first.
                EquivalenceClass[] classes;
                if (row.isFiveOrSixCardOmaha()) {
                    classes = new EquivalenceClass[0];
                } else if (boardclass == null) {
                    classes = new EquivalenceClass[1];
                    classes[0] = holeclass;
                } else {
                    classes = new EquivalenceClass[2];
                    classes[0] = holeclass;
                    classes[1] = boardclass;
                }
                return classes;
            case 6:
                return row.getPotValue();
            case 7:
                return row.getMultiplier();
            case 8:
                return row.getPosition().toString();
            case 9:
                return row.getStreet();
            case 10:
                return row.getBigBlindCents();
            case 11:
                return row.getStackValue();
            case 12:
                return row.getBalanceValue();
            case 13:
                // Tournament hands show "--" whatever their rated flag.
                return row.isTournament() ? "--" : row.isRated() ? translate("button.yes") : translate("button.no");
            case 14:
                return row.getAiDescription();
            case 15:
                return row.isFlagged() ? translate("summary.recenthands.verified.invalid") : translate("button.yes");
        }
        // Reached only for a column outside 0 to 15.
        throw new IndexOutOfBoundsException();
    }

    @Override
    public void setValueAt(Object aValue, int row, int column) {
        // Only column 0 reaches here, because of isCellEditable, so the value is the Boolean from
        // the editor.
        final Boolean value = (Boolean)aValue;
        rows.get(row).setShowdown(value);
        // The hand number is read now, so a later setRows cannot change which hand the task updates.
        final int handNumber = rows.get(row).getHandNumber();

        // Executors.callable wraps the Runnable so it fits submitCallable. The write runs as a
        // separate task while the table already shows the new value.
        DatabaseTaskService.getInstance().submitCallable(Executors.callable(() -> {
            AnalysisRepository.setStarred(value, new int[]{handNumber});
        }), DatabaseTaskPriority.MEDIUM);
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return columnIndex == 0;
    }

    public List<HandRecord2> getRows() {
        return rows;
    }

    public void setRows(List<HandRecord2> rows) {
        this.rows = rows;
        // Tells views that the row count and every cell may have changed, so they reread
        // everything.
        fireTableDataChanged();
    }

    /**
     * The index is a model row, so a sorted view must convert its row index first.
     */
    public HandRecord2 getRow(int index) {
        return rows.get(index);
    }

}
