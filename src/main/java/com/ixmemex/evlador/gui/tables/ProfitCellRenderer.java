/*
 * Renders Money cells as right-aligned, coloured HTML text. Amounts are formatted by the value's
 * currency type. Positive amounts use the accent colour, negative ones the negative colour and
 * zero the normal text colour. A selected row in the active window uses white.
 */
package com.ixmemex.evlador.gui.tables;

import com.ixmemex.evlador.model.Money;
import com.ixmemex.evlador.util.NightViewColors;

import java.awt.Color;
import java.awt.Component;
import java.awt.Window;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class ProfitCellRenderer extends ToStringCellRenderer { 
    
    public ProfitCellRenderer() {
        setHorizontalAlignment(SwingConstants.RIGHT);
        setHorizontalTextPosition(SwingConstants.LEFT);
    }
    
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {

        Color color;
        String formattedAmount;
        if (value == null) {
            formattedAmount = "";
            color = NightViewColors.textColor;
        } else {
            Money moneyInstance;
            // A cell that is not Money is rethrown with the row, the model column and the value,
            // to locate the bad column.
            try {
                moneyInstance = (Money) value;
            } catch (ClassCastException e) {
                int modelColumn = table.convertColumnIndexToModel(column);
                throw new RuntimeException("Error in formatting row " + row + " column " + modelColumn + " in table " + table + " value=" + value, e);
            }
            long amount = moneyInstance.getAmount();
            formattedAmount = moneyInstance.getCurrencyType().format(amount);
            // The table is assumed to be inside a window, and win.isActive() is called on it
            // directly.
            Window win = SwingUtilities.getWindowAncestor(table);
            boolean focus = win.isActive();
            // White is used only while the window is active. In an inactive window the sign colour
            // shows even on selected rows.
            if (isSelected && focus) {
                color = NightViewColors.whiteColor;
            } else if (amount > 0) {
                color = NightViewColors.accentColor;
            } else if (amount < 0) {
                color = NightViewColors.negativeColor;
            } else {
                color = NightViewColors.textColor;
            }
        }
        // The "<html>" prefix makes the label render the markup, so the font tag colours the text.
        // The foreground set later by the base renderer does not override it.
        super.getTableCellRendererComponent(table, "<html><font color=\"" + NightViewColors.toHexString(color) + "\">" + formattedAmount, isSelected, hasFocus, row, column);
        return this;
    }
}
