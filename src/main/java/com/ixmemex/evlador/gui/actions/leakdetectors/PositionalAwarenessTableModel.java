/*
 * Exposes a list of LeakRanking entries to a Swing table as three columns (position, ratio and
 * label), with one row per entry in list order.
 */
package com.ixmemex.evlador.gui.actions.leakdetectors;

import com.evlador.parser.model.Position;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class PositionalAwarenessTableModel extends AbstractTableModel {

    /**
     * All headers are blank, so the columns are told apart by their contents alone.
     */
    public static final String[] columnNames = {"", "", ""};

    // set up custom column cellRenderers
    public static final Class[] columnClasses = {Position.class, Double.class, String.class};

    /**
     * Starts empty so a table can be built before setRows; setRows stores the caller's list
     * itself, not a copy.
     */
    public List<LeakRanking.Entry> rows = new ArrayList<>();

    public PositionalAwarenessTableModel() {
        super();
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
    public Class<?> getColumnClass(int columnIndex) {
        return columnClasses[columnIndex];
    }

    @Override
    public String getColumnName(int column) {
        return columnNames[column];
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // An out-of-range row index fails in List.get, while a column outside 0 to 2 yields null.
        LeakRanking.Entry row = rows.get(rowIndex);
        Object o;
        switch (columnIndex) {
            case 0:
                o = row.getPosition();
                break;
            case 1:
                // The ratio is autoboxed to Double, matching the class declared for column 1.
                o = row.getRatio();
                break;
            case 2:
                o = row.getLabel();
                break;
            default:
                o = null;
                break;
        }
        return o;
    }

    public void setRows(List<LeakRanking.Entry> rows) {
        this.rows = rows;
        // fireTableDataChanged tells listening tables that every row may have changed, so they
        // reread the row count and the values.
        fireTableDataChanged();
    }

}
