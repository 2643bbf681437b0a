/*
 * Sets up a styled table for the recent-hands model. Column 0 is a fixed 27 px toggle shown as an
 * icon. Columns 1 and 2 render cards, with minimum widths, and column 3 renders money. Rows are
 * taller, striped, unsorted, and cannot be focused or selected, and header columns cannot be moved
 * or resized.
 */
package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.gui.tables.BooleanIconRenderer;
import com.ixmemex.evlador.gui.tables.CardsCellRenderer;
import com.ixmemex.evlador.gui.tables.MoneyRenderer;
import com.ixmemex.evlador.gui.tables.StyledTable;
import com.ixmemex.evlador.gui.tables.ToggleCellEditor;

import javax.swing.table.TableColumn;

class RecentHandsTable extends StyledTable {

    public RecentHandsTable(RecentHandsTableModel recentHandsTableModel) {
        super(recentHandsTableModel);
        // These indexes assume the model's column order: flag, hole cards, board, winnings.
        final TableColumn checkboxColumn = getColumnModel().getColumn(0);
        // Equal minimum and maximum widths lock the checkbox column at 27 px.
        checkboxColumn.setMinWidth(27);
        checkboxColumn.setMaxWidth(27);
        checkboxColumn.setCellRenderer(new BooleanIconRenderer());
        checkboxColumn.setCellEditor(new ToggleCellEditor(false));

        setRowHeight(28);

        setForceStripes(true);
        setFocusable(false);
        setRowSelectionAllowed(false);
        getColumnModel().getColumn(1).setMinWidth(90);
        getColumnModel().getColumn(2).setMinWidth(120);
        getColumnModel().getColumn(1).setCellRenderer(new CardsCellRenderer());
        getColumnModel().getColumn(2).setCellRenderer(new CardsCellRenderer());
        getColumnModel().getColumn(3).setCellRenderer(new MoneyRenderer());


        // With no sorter, rows keep the order in which the tracker lists its summaries.
        setRowSorter(null);
        // Because header columns cannot be dragged, view column indexes stay equal to the model
        // indexes used above.
        getTableHeader().setReorderingAllowed(false);
        getTableHeader().setResizingAllowed(false);

        installHeaderRenderers();
    }

}
