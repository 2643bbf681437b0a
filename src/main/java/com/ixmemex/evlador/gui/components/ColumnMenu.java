/*
 * Passes the menu text and rows per column unchanged to IndentedMenuItem, which does the column
 * wrapping.
 */
package com.ixmemex.evlador.gui.components;

/**
 * The menu of IndentedMenuItem under the name the newer screens use: its items wrap into columns
 * of the given number of rows.
 */
public class ColumnMenu extends IndentedMenuItem {

    public ColumnMenu(String text, int rowsPerColumn) {
        super(text, rowsPerColumn);
    }
}
