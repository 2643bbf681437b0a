/*
 * Renders Double amounts as right-aligned two-decimal numbers inside an HTML font tag, coloured by
 * sign. Positive values use the accent colour, negative values the negative colour and zero the
 * plain colour. Selected cells turn white only while the table's window is active. NaN is shown as
 * zero, and null as an empty cell in the plain colour.
 */
package com.ixmemex.evlador.gui.tables;

import com.ixmemex.evlador.util.NightViewColors;
import com.ixmemex.evlador.util.NumberFormats;

import java.awt.Color;
import java.awt.Component;
import java.text.NumberFormat;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class MoneyRenderer extends BaseCellRenderer {

    final private NumberFormat formatter;

    public MoneyRenderer() {
        super();
        formatter = NumberFormats.getTwoDecimalNumberFormat();
        setHorizontalAlignment(SwingConstants.RIGHT);
        setHorizontalTextPosition(SwingConstants.LEFT);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

        String formattedValue;
        Color colorToUse;

        if (value == null) {
            formattedValue = "";
            colorToUse = NightViewColors.textColor;
        } else {
            // The value must be a Double. NaN passes neither the > 0 nor the < 0 test, so it falls
            // through to the plain text colour.
            double d = ((Double) value);
            formattedValue = formatValue(value);
            // The table must have a window ancestor. In an inactive window, selected rows keep
            // their sign colours.
            boolean isActive = SwingUtilities.getWindowAncestor(table).isActive();
            if (isSelected && isActive) {
                colorToUse = NightViewColors.whiteColor;
            } else {
                if (d > 0) {
                    colorToUse = NightViewColors.accentColor;
                } else {
                    if (d < 0) {
                        colorToUse = NightViewColors.negativeColor;
                    } else {
                        colorToUse = NightViewColors.textColor;
                    }
                }
            }
        }

        String msg = String.format("<html><font color=\"%s\">%s", NightViewColors.toHexString(colorToUse), formattedValue);

        // The base call sets the HTML text on this component; its return value is ignored and this
        // component is returned.
        super.getTableCellRendererComponent(table, msg, isSelected, hasFocus, row, column);

        return this;
    }


    /**
     * NaN becomes a formatted 0, and null an empty string.
     */
    private String formatValue(Object value) {
        Double d = (Double) value;
        if (d != null && d.isNaN()) {
            return formatter.format(0);
        } else {
            return (value == null ? "" : formatter.format(d));
        }
    }
}
