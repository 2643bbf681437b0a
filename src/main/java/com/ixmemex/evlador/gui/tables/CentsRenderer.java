/*
 * Renders a cell that holds a whole number of cents as a right-aligned currency string, wrapped in
 * an HTML font tag whose colour is chosen per call. The amount is divided by 100 and formatted
 * with the symbol currency format. Selected cells use white. Unselected cells use the plain text
 * colour unless the renderer is signed, in which case the sign picks the colour. The HTML string
 * is passed to the base renderer, and this component is returned.
 */
package com.ixmemex.evlador.gui.tables;

import com.ixmemex.evlador.util.NightViewColors;
import com.ixmemex.evlador.util.NumberFormats;

import java.awt.Color;
import java.awt.Component;
import java.text.NumberFormat;

import javax.swing.JTable;
import javax.swing.SwingConstants;

public class CentsRenderer extends BaseCellRenderer {

    private final NumberFormat formatter;
    /**
     * When true, unselected non-zero amounts are coloured by their sign; otherwise they always use
     * the plain text colour.
     */
    private final boolean signed;

    CentsRenderer(boolean signed) {
        super();
        formatter = NumberFormats.getSymbolCurrencyFormat(false);
        setHorizontalAlignment(SwingConstants.RIGHT);
        setHorizontalTextPosition(SwingConstants.LEFT);
        this.signed = signed;
    }

    private String formatValue(Object value) {
        return (value == null ? "" : formatter.format(value));
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

        String formattedValue;
        Color colorToUse;

        if (value == null) {
            formattedValue = "";
            colorToUse = NightViewColors.textColor;
        } else {
            // Any Number is accepted, and longValue drops any fraction, so 12.9 is treated as 12
            // cents.
            long cents = ((Number) value).longValue();
            // Example: 1234 cents becomes 12.34 and -250 becomes -2.5 before formatting.
            formattedValue = formatValue(cents / (float) 100);
            if (isSelected) {
                colorToUse = NightViewColors.whiteColor;
            } else {
                if (!signed) {
                    colorToUse = NightViewColors.textColor;
                } else {
                    if (cents > 0) {
                        colorToUse = NightViewColors.accentColor;
                    } else {
                        if (cents < 0) {
                            colorToUse = NightViewColors.negativeColor;
                        } else {
                            colorToUse = NightViewColors.textColor;
                        }
                    }
                }
            }
        }

        // The HTML prefix makes the label draw the text in the chosen colour; a null value yields
        // an empty font element.
        String msg = String.format("<html><font color=\"%s\">%s", NightViewColors.toHexString(colorToUse), formattedValue);

        // The base call configures this component with the HTML text; its return value is ignored
        // and this component is returned.
        super.getTableCellRendererComponent(table, msg, isSelected, hasFocus, row, column);

        return this;
    }
}
