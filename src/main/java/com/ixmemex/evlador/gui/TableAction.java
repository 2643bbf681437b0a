/*
 * Base for Swing actions that operate on a HandHistoryTable: subclasses read the table set through
 * setTable. bindSelectionState keeps the action enabled only while the given table has a
 * selection.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.gui.tables.HandHistoryTable;

import javax.swing.AbstractAction;

public abstract class TableAction extends AbstractAction {

    private HandHistoryTable table = null;

    public TableAction(String name) {
        super(name);
    }

    public final HandHistoryTable getTable() {
        return table;
    }

    public final void setTable(HandHistoryTable table) {
        this.table = table;
    }

    public void bindSelectionState(HandHistoryTable table) {
        // Events where the selection is still adjusting are skipped, so the enabled state updates
        // once per finished selection change.
        table.getSelectionModel().addListSelectionListener(e -> {
            if (e.getValueIsAdjusting()) {
                return;
            }
            setEnabled(!table.getSelectionModel().isSelectionEmpty());
        });
    }
}
