/*
 * Shows recent hands as a striped table that cannot be sorted, selected or reordered. Each row has
 * a fixed-width star toggle column, card columns for hole and board cards, and a profit column,
 * with the data coming from RecentHandsTableModel.
 */
package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.gui.tables.CardsTableCellRenderer;
import com.ixmemex.evlador.gui.tables.CheckBoxIconRenderer;
import com.ixmemex.evlador.gui.tables.ProfitCellRenderer;
import com.ixmemex.evlador.gui.tables.StyledTable;
import com.ixmemex.evlador.gui.tables.ToggleButtonCellEditor;

import javax.swing.table.TableColumn;

/**
 * @see RecentHandsTableModel
 */
class RecentHandsTable extends StyledTable {

    public RecentHandsTable(RecentHandsTableModel model) {
        super(model);
        // Column 0 holds the star toggle. Its width is pinned to 27 pixels and it gets a toggle
        // editor, because it is the only editable column in the model.
        final TableColumn column = getColumnModel().getColumn(0);
        column.setMinWidth(27);
        column.setMaxWidth(27);
        column.setCellRenderer(new CheckBoxIconRenderer());
        column.setCellEditor(new ToggleButtonCellEditor(false));
        setRowHeight(28);
        setForceStripes(true);
        setFocusable(false);
        setRowSelectionAllowed(false);
        getColumnModel().getColumn(1).setMinWidth(90);
        getColumnModel().getColumn(2).setMinWidth(120);
        getColumnModel().getColumn(1).setCellRenderer(new CardsTableCellRenderer());
        getColumnModel().getColumn(2).setCellRenderer(new CardsTableCellRenderer());
        getColumnModel().getColumn(3).setCellRenderer(new ProfitCellRenderer());
        // With no sorter, view rows match model rows, which the model needs because setValueAt
        // indexes its hand list directly by row.
        setRowSorter(null);
        getTableHeader().setReorderingAllowed(false);
        getTableHeader().setResizingAllowed(false);
        installHeaderRenderers();
    }
}
