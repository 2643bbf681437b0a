/*
 * Supplies a cell value for a given table and row.
 */
package com.ixmemex.evlador.gui.tables;

import javax.swing.JTable;

public interface CellValueProvider {
    Object valueAt(JTable table, int rowIndex);
}
