/*
 * Passes its three arguments straight to TableFooterBorder.install and returns the border that
 * call gives back, adding nothing of its own.
 */
package com.ixmemex.evlador.gui.tables;

import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Puts the totals footer under a table in its scroll pane, as TableFooterBorder.install does.
 */
public class TableScrollSupport {

    public static TableFooterBorder install(JScrollPane scrollPane, JTable table, CellValueProvider totals) {
        return TableFooterBorder.install(scrollPane, table, totals);
    }
}
