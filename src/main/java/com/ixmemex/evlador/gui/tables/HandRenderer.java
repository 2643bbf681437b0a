/*
 * Turns hand-classification cell values into text: a single EquivalenceClass becomes its localized
 * description, and arrays hold a high/low pair or a single entry.
 */
package com.ixmemex.evlador.gui.tables;

import com.evlador.parser.handevaluator.HandDescriptions;
import com.evlador.parser.handevaluator.classes.EquivalenceClass;

import java.awt.Component;

import javax.swing.JTable;

public class HandRenderer extends BaseCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

        String text;
        if (value instanceof EquivalenceClass[]) {
            EquivalenceClass[] array = (EquivalenceClass[]) value;
            // For two elements the text is "HI:" plus the high description (left out when the high
            // element is null), then ",LO:" plus the low element's cards; array[1] must be
            // non-null.
            if (array.length == 2) {
                text = (array[0] == null ? "" : "HI:" + HandDescriptions.getInstance().getLocalizedDescription(array[0])) + ",LO:" + array[1].getCards();
            } else if (array.length == 0) {
                text = "---";
            } else {
                // For any other length, only the first element is described.
                text = (array[0] == null ? "" : HandDescriptions.getInstance().getLocalizedDescription(array[0]));
            }

        } else {
            // Non-array values must be an EquivalenceClass or null; null gives an empty cell.
            EquivalenceClass eq = (EquivalenceClass) value;
            text = (eq == null ? "" : HandDescriptions.getInstance().getLocalizedDescription(eq));
        }

        return super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column);
    }
}
