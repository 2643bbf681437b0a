/*
 * Renders a Money cell as right-aligned text formatted by its currency type and colored by sign,
 * using an HTML font tag in the string passed to the base renderer.
 */
package com.ixmemex.evlador.gui.tables;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import com.ixmemex.evlador.util.ColorUtils;

public class MoneyRenderer extends BaseCellRenderer {
    public MoneyRenderer() {
        setHorizontalAlignment(SwingConstants.RIGHT);
        setHorizontalTextPosition(SwingConstants.LEFT);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                   int row, int column) {
        Color color;
        String string;
        // A null cell shows empty black text.
        if (value == null) {
            string = "";
            color = ColorUtils.BLACK;
        } else {
            final Money money;
            try {
                money = (Money) value;
            }
            catch (ClassCastException e) {
                final int modelColumn = table.convertColumnIndexToModel(column);
                throw new RuntimeException("Error in formatting row " + row + " column " + modelColumn + " in table " + table + " value=" + value, e);
            }
            final long amount = money.getAmount();
            final CurrencyType currencyType = money.getCurrencyType();
            string = currencyType.format(amount);
            // Selected cells turn white only while the table's window is active. In an inactive
            // window they keep their sign color.
            final boolean windowFocused = SwingUtilities.getWindowAncestor(table).isActive();
            // Positive amounts are blue, negative amounts red, and zero amounts black.
            if (isSelected && windowFocused)
                color = ColorUtils.WHITE;
            else if (amount > 0)
                color = ColorUtils.BLUE;
            else if (amount < 0)
                color = ColorUtils.RED;
            else
                color = ColorUtils.BLACK;
        }

        // The html prefix makes the Swing label interpret the font tag, which sets the text color.
        super.getTableCellRendererComponent(table, "<html><font color=\"" + ColorUtils.toHexString(color) + "\">" + string,
                isSelected, hasFocus, row, column);
        return this;
    }
}
