/*
 * Edits a boolean cell with an IconToggleButton. The editor loads the cell's value into the
 * button, and the button's action event copies the new state back and stops editing at once, so
 * one click both toggles and commits.
 */
package com.ixmemex.evlador.gui.tables;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.table.TableCellEditor;

public class ToggleCellEditor extends AbstractCellEditor implements ActionListener, TableCellEditor {

    private boolean value;
    private final JToggleButton button;

    public ToggleCellEditor(boolean opaque) {
        button = createButton(opaque);

    }

    @Override
    public Object getCellEditorValue() {
        return value;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // The value must be a non-null Boolean; null fails when it is unboxed.
        this.value = (Boolean) value;
        button.setSelected(this.value);
        button.setForeground(table.getSelectionForeground());
        button.setBackground(table.getSelectionBackground());
        return button;
    }

    public void actionPerformed(ActionEvent e) {
        value = button.isSelected();
        fireEditingStopped();
    }

    private JToggleButton createButton(boolean opaque) {
        JToggleButton button = new IconToggleButton();
        button.setOpaque(opaque);
        // Registering the editor itself is what makes each click end editing.
        button.addActionListener(this);
        return button;
    }
}
