package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.gui.tables.RecentHandsTable;

import javax.swing.AbstractAction;

/**
 * Base class for actions that operate on a {@link RecentHandsTable} selection.
 * <p>
 * Manages selected table state and provides a common {@link #bindSelection} method
 * that updates the enabled state based on whether the table has any selection.
 */
public abstract class TableSelectionAction extends AbstractAction {

    private RecentHandsTable selectedTable = null;

    public TableSelectionAction(String name) {
        super(name);
    }

    public final RecentHandsTable getSelectedTable() {
        return selectedTable;
    }

    public final void setSelectedTable(RecentHandsTable table) {
        this.selectedTable = table;
    }

    /**
     * Wire this action to a table's selection model: the action is enabled
     * when the table has a selection and disabled otherwise.
     */
    public void bindSelection(RecentHandsTable table) {
        // Adding a listener per call means binding the same table twice registers duplicate
        // listeners. This method never sets selectedTable.
        table.getSelectionModel().addListSelectionListener(e -> {
            // Acts only once a drag-selection settles, avoiding repeated enable toggles
            // mid-gesture.
            if (!e.getValueIsAdjusting()) {
                setEnabled(!table.getSelectionModel().isSelectionEmpty());
            }
        });
    }
}
