/*
 * Edits a Boolean cell with a star ToggleIconButton. getTableCellEditorComponent loads the cell
 * value into the button. A click fires the button's action, which reads the new state and stops
 * editing so the table can fetch the value through getCellEditorValue.
 */
package com.ixmemex.evlador.gui.tables;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.table.TableCellEditor;

public class ToggleButtonCellEditor extends AbstractCellEditor implements ActionListener, TableCellEditor {

    /**
     * Holds the last value loaded from the cell or set by a click, and is returned boxed.
     */
    private boolean value;
    private final JToggleButton button;

    public ToggleButtonCellEditor(boolean opaque) {
        button = createButton(opaque);
    }

    @Override
    public Object getCellEditorValue() {
        return value;
    }

    @Override
    public Component getTableCellEditorComponent(
            JTable table,
            Object value,
            boolean isSelected,
            int row,
            int column) {

        // The cell value must be a non-null Boolean, since null fails on unboxing.
        this.value = (Boolean)value;
        button.setSelected(this.value);

        // Selection colors are used whether or not the row is selected.
        button.setForeground(table.getSelectionForeground());
        button.setBackground(table.getSelectionBackground());

        return button;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        value = button.isSelected();
        // Editing stops on the first click, so one click both toggles and commits.
        fireEditingStopped();
    }

    private JToggleButton createButton(boolean opaque) {
        JToggleButton button = new ToggleIconButton();
        button.setOpaque(opaque);
        button.addActionListener(this);
        return button;
    }
}
