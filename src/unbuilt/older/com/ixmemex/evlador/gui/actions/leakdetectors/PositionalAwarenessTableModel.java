/*
 * Table model with three blank-headed columns, position, value and verdict, over a list of
 * PositionValue rows. Each row's verdict compares it with the row above: the first row gets none,
 * a value larger than the previous one is too loose, and anything else is good. setRows replaces
 * the list and notifies listeners so attached tables redraw.
 */
package com.ixmemex.evlador.gui.actions.leakdetectors;

import com.ixmemex.evlador.database.PositionValue;
import com.ixmemex.evlador.translations.Messages2;
import com.evlador.parser.model.Position;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class PositionalAwarenessTableModel extends AbstractTableModel {

    public static final String[] COLUMN_NAMES = new String[]{"", "", ""};

    public static final Class[] COLUMN_CLASSES = new Class[]{Position.class, Double.class, String.class};

    public List<PositionValue> rows = new ArrayList<>();

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public int getColumnCount() {
        return COLUMN_NAMES.length;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return COLUMN_CLASSES[columnIndex];
    }

    @Override
    public String getColumnName(int column) {
        return COLUMN_NAMES[column];
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        PositionValue row = rows.get(rowIndex);
        switch (columnIndex) {
            case 0:
                return row.getPosition();
            case 1:
                return row.getValue();
            case 2:
                // For example, values 0.15, 0.20 and 0.18 give an empty verdict, too loose, and
                // good. Equal values count as good.
                if (rowIndex == 0) {
                    return "";
                } else {
                    double lastValue = rows.get(rowIndex - 1).getValue();
                    if (lastValue < row.getValue()) {
                        return Messages2.getMessage("leakdetectors.positionalawareness.tooloose");
                    } else {
                        return Messages2.getMessage("leakdetectors.positionalawareness.good");
                    }
                }

        }
        // Reached for column indexes outside 0 to 2.
        return null;
    }

    /**
     * The given list is stored as it is, not copied.
     */
    public void setRows(List<PositionValue> rows) {
        this.rows = rows;
        fireTableDataChanged();
    }
}
