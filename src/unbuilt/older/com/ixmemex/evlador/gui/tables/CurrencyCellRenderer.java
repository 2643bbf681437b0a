/*
 * Renders a Double as right-aligned text with two decimals inside an HTML font tag, coloured blue
 * when positive, red when negative and black for zero. Text turns white only when the row is
 * selected and the table's window is active. NaN is shown as the formatted zero.
 */
package com.ixmemex.evlador.gui.tables;

import com.ixmemex.evlador.util.ColorUtils;
import com.ixmemex.evlador.util.NumberFormats;

import java.awt.Color;
import java.awt.Component;
import java.text.NumberFormat;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

public class CurrencyCellRenderer extends BaseCellRenderer {

   private final NumberFormat format = NumberFormats.twoDecimalFormat();

   public CurrencyCellRenderer() {
      setHorizontalAlignment(RIGHT);
      setHorizontalTextPosition(LEFT);
   }

   public Component getTableCellRendererComponent(JTable target, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      String stringValue;
      Color color;

      if (value == null) {
         stringValue = "";
         color = ColorUtils.BLACK;
      } else {
         // Non-null values must be Double; the value is used as it is, without scaling.
         double doubleValue = (Double) value;
         stringValue = formatValue(value);

         boolean isFocused = SwingUtilities.getWindowAncestor(target).isActive();
         // A selected row in an inactive window keeps its sign colour instead of white.
         if (isSelected && isFocused) {
            color = ColorUtils.WHITE;
         } else {
            if (doubleValue > 0.0) {
               color = ColorUtils.BLUE;
            } else if (doubleValue < 0.0) {
               color = ColorUtils.RED;
            } else {
               color = ColorUtils.BLACK;
            }
         }
      }

      super.getTableCellRendererComponent(target, "<html><font color=\"" + ColorUtils.toHexString(color) + "\">" + stringValue, isSelected, hasFocus, row, column);
      return this;
   }

   private String formatValue(Object value) {
      final Double d = ((Double) value);
      // NaN is formatted as 0, so it looks like a zero amount; it stays black because NaN is
      // neither above nor below zero.
      if (d != null && d.isNaN()) {
         return format.format(0L);
      } else {
         return value == null ? "" : format.format(d);
      }
   }
}
