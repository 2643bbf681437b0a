package com.ixmemex.evlador.gui.tables;

import javax.swing.JTable;

/**
 * Supplies one value per column for a row drawn outside the table's own rows. Implementations
 * give one of the two methods; each falls back on the other.
 */
public interface CellValueProvider {
    default Object getDisplayValue(JTable table, int modelColumnIndex) {
        return valueAt(table, modelColumnIndex);
    }

    default Object valueAt(JTable table, int column) {
        return getDisplayValue(table, column);
    }
}
