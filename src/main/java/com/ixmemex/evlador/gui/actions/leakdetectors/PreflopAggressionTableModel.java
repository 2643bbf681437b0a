/*
 * Exposes LeakRanking entries to a Swing table as position, PFR/VPIP ratio and label columns, with
 * one row per entry in list order; its shape matches the positional awareness model.
 */
package com.ixmemex.evlador.gui.actions.leakdetectors;

import com.evlador.parser.model.Position;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class PreflopAggressionTableModel extends AbstractTableModel {

    /**
     * Only the ratio column has a header.
     */
    public static final String[] columnNames = {"", "PFR/VPIP", ""};

    public static final Class[] columnClasses = {Position.class, Double.class, String.class};

    /**
     * Empty until setRows, which stores the passed list itself rather than a copy.
     */
    public List<LeakRanking.Entry> rows = new ArrayList<>();

    public PreflopAggressionTableModel() {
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
        // Column 0 yields the Position, column 1 the ratio boxed as a Double and column 2 the
        // label; any other column yields null.
        LeakRanking.Entry row = rows.get(rowIndex);
        Object o;
        switch (columnIndex) {
            case 0:
                o = row.getPosition();
                break;
            case 1:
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
        // Listening tables reread rows and values only after this event.
        fireTableDataChanged();
    }

}
