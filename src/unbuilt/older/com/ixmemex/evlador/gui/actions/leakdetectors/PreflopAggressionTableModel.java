/*
 * Table model for the preflop aggression table, with one row per position. Column 0 shows the
 * position, column 1 the raise-per-VPIP weight and column 2 a verdict text derived from that
 * weight. setRows replaces the whole list and notifies listeners.
 */
package com.ixmemex.evlador.gui.actions.leakdetectors;

import com.ixmemex.evlador.database.PositionWeight;
import com.ixmemex.evlador.translations.Messages2;
import com.evlador.parser.model.Position;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class PreflopAggressionTableModel extends AbstractTableModel {

    /**
     * The two blank headers are for the position column and the verdict column.
     */
    public static final String[] columnNames = {"", "PFR/VPIP", ""};
    public static final Class[] columnClasses = {Position.class, Double.class, String.class};

    /**
     * The list is replaced, not copied, by setRows, so the caller's list is what is read.
     */
    public List<PositionWeight> rows = new ArrayList<>();

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return columnClasses[columnIndex];
    }

    @Override
    public String getColumnName(int column) {
        return columnNames[column];
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        PositionWeight row = rows.get(rowIndex);
        switch (columnIndex) {
            case 0:
                return row.getPosition();
            case 1:
                return row.getWeight();
            case 2:
                // NaN is tested first because NaN < 0.5 is false and would otherwise fall through
                // to the good-aggression text.
                if (Double.isNaN(row.getWeight())) {
                    return "";
                } else if (row.getWeight() < 0.5) {
                    return Messages2.getMessage("leakdetectors.preflopaggression.toopassive");
                } else {
                    return Messages2.getMessage("leakdetectors.preflopaggression.goodaggression");
                }
            default:
                return null;
        }
    }

    public void setRows(List<PositionWeight> rows) {
        this.rows = rows;
        // Firing this change event makes any attached table reread the row count and all cells.
        fireTableDataChanged();
    }

}
