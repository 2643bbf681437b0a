/*
 * Renders a list of ColorMark thresholds as one horizontal row of coloured-dot labels, each
 * reading "if >= threshold". The static createRuleBox does all the layout, so it can be reused
 * outside a table with fixed colours and a fixed width. getTableCellRendererComponent only pulls
 * the selection colours and the current column width from the table. Labels are added in list
 * order until the next one would overflow the width, and then a single ellipsis ends the row.
 */
package com.ixmemex.evlador.preferences;

import com.ixmemex.evlador.color.ColorMark;
import com.ixmemex.evlador.gui.fonts.Fonts;
import com.ixmemex.evlador.gui.layout.BoxBuilder;
import com.ixmemex.evlador.util.NumberFormats;
import com.google.common.collect.ImmutableList;

import java.awt.Color;
import java.awt.Component;
import java.text.NumberFormat;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

public class ColorRuleCellRenderer implements TableCellRenderer {

    /**
     * The running width `size` starts at 2 to cover the left empty border. Each later rule adds a
     * 16-pixel strut before the fit check, so a strut stays in front of the ellipsis. Example with
     * columnWidth 100: a first label of 60 gives size 62, the strut makes it 78, and a second
     * label of 50 needs 128, so "..." is added instead. The ellipsis width itself is never
     * checked.
     */
    public static Box createRuleBox(boolean isSelected, Color selectionForeground, Color tableForeground, Color tableSelectionBackground, int columnWidth, List<ColorMark> rules) {
        BoxBuilder boxBuilder = BoxBuilder.createHorizontal().setOpaque(true).setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
        if (isSelected) {
            boxBuilder.setBackground(tableSelectionBackground);
        }
        boolean firstRule = true;
        int size = 2;
        for (final ColorMark eachRule : rules) {
            // Setting the minimum fraction digits to 0 makes whole thresholds print without
            // trailing zeros, for example 2 rather than 2.00.
            NumberFormat format = NumberFormats.twoDecimalFormat();
            format.setMinimumFractionDigits(0);
            String formatted = format.format(eachRule.getThreshold());
            if (firstRule) {
                firstRule = false;
            } else {
                boxBuilder.addHorizontalStrut(16);
                size += 16;
            }

            ColorDotIcon icon = new ColorDotIcon(eachRule.getColor());
            JLabel eachLabel = new JLabel(" if >= " + formatted, icon, SwingConstants.LEFT);
            eachLabel.setFont(Fonts.getSmallFont());
            eachLabel.setForeground(isSelected ? selectionForeground : tableForeground);
            int eachLabelSize = eachLabel.getPreferredSize().width;
            // rules that no longer fit into the column are replaced by an ellipsis
            if (eachLabelSize + size > columnWidth) {
                JLabel otherLabel = new JLabel("...");
                boxBuilder.add(otherLabel);
                otherLabel.setForeground(isSelected ? selectionForeground : tableForeground);
                break;
            } else {
                boxBuilder.add(eachLabel);
                size += eachLabelSize;
            }
        }


        return boxBuilder.getBox();
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // A null cell value becomes an empty list, which yields a box holding nothing but its
        // border.
        return createRuleBox(isSelected, table.getSelectionForeground(), table.getForeground(), table.getSelectionBackground(), table.getColumnModel().getColumn(column).getWidth(), value == null ? ImmutableList.of() : (List<ColorMark>) value);
    }

}
