/*
 * Table model for the HUD window diagnostics. setRows replaces the whole list and tells the table
 * to redraw, and getValueAt formats one window field per column. The column order in COLUMNS, the
 * index test in getColumnClass and the cases in getValueAt must stay in step.
 */
package com.ixmemex.evlador.gui.forms;

import com.ixmemex.evlador.gui.muckedcards.TableWindowState;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * One row per window of the HUD diagnostics: process, title, place, size, poker room and whether
 * the window counts as a table or a tournament lobby.
 */
public class HeadsUpDiagnosticsTableModel extends AbstractTableModel {

    /**
     * Index i here is the column that case i of getValueAt fills. Adding or moving a column means
     * changing all three places.
     */
    private static final String[] COLUMNS = {"Process", "Window", "Title", "Location", "Size", "Poker room", "Table", "Tournament"};

    private List<TableWindowState> rows = new ArrayList<>();

    public void setRows(List<TableWindowState> rows) {
        // Copying means later changes to the caller's list can't reach the table without the
        // change event fired here.
        this.rows = new ArrayList<>(rows);
        fireTableDataChanged();
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public int getColumnCount() {
        return COLUMNS.length;
    }

    @Override
    public String getColumnName(int column) {
        return COLUMNS[column];
    }

    @Override
    public Class<?> getColumnClass(int column) {
        // Columns 6 and 7, Table and Tournament, report Boolean, so a JTable draws them as check
        // boxes.
        return column >= 6 ? Boolean.class : Object.class;
    }

    @Override
    public Object getValueAt(int row, int column) {
        TableWindowState window = rows.get(row);
        switch (column) {
            case 0:
                return window.getApp();
            case 1:
                return window.getSessionId();
            case 2:
                return window.getTitle();
            case 3:
                // Formatted as text, for example "100, 40" for the location and "800 x 600" for
                // the size.
                return window.getLocation().x + ", " + window.getLocation().y;
            case 4:
                return window.getSize().width + " x " + window.getSize().height;
            case 5:
                return window.getPokerNetwork();
            case 6:
                return window.isTable();
            // The default case answers column 7. A JTable asks only for columns below
            // getColumnCount, which is 8.
            default:
                return window.isTourney();
        }
    }
}
