package com.ixmemex.evlador.gui.tables;

import javax.swing.JTable;

/**
 * Supplies one value per column for a row drawn outside the table's own rows.
 */
public interface CellValueProvider {
    Object getDisplayValue(JTable table, int modelColumnIndex);
}
