/*
 * Renders a whole-number amount divided by 100 as right-aligned currency text inside an HTML font
 * tag. When colouring is enabled, positive amounts are blue and negative ones red; selected rows
 * are always white, and zero or null amounts are black.
 */
package com.ixmemex.evlador.gui.tables;

import com.ixmemex.evlador.util.ColorUtils;
import com.ixmemex.evlador.util.NumberFormats;

import java.awt.Color;
import java.awt.Component;
import java.text.NumberFormat;

import javax.swing.JTable;

public class SignedAmountCellRenderer extends BaseCellRenderer {

   private final NumberFormat format = NumberFormats.currencyFormat(false);
   private final boolean colorize;

   SignedAmountCellRenderer(boolean colorize) {
      setHorizontalAlignment(RIGHT);
      setHorizontalTextPosition(LEFT);
      this.colorize = colorize;
   }

   private String formatValue(Object o) {
      return o == null ? "" : format.format(o);
   }

   public Component getTableCellRendererComponent(JTable target, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      String stringValue;
      Color color;

      if (value == null) {
         stringValue = "";
         color = ColorUtils.BLACK;
      } else {
         // Any Number is accepted and truncated to a long, then divided by 100 as a float, so 1250
         // is formatted as 12.5 and -300 as -3.
         long longValue = ((Number) value).longValue();
         stringValue = formatValue(longValue/100f);

         if (isSelected) {
            color = ColorUtils.WHITE;
         } else {
            // When colouring is off, unselected amounts are black whatever their sign.
            if (! colorize) {
               color = ColorUtils.BLACK;
            } else {
               if (longValue > 0) {
                  color = ColorUtils.BLUE;
               } else if (longValue < 0) {
                  color = ColorUtils.RED;
               } else {
                  color = ColorUtils.BLACK;
               }
            }
         }
      }

      // The colour is set through HTML rather than setForeground, because the base class resets
      // the foreground on every call.
      super.getTableCellRendererComponent(target, "<html><font color=\"" + ColorUtils.toHexString(color) + "\">" + stringValue, isSelected , hasFocus, row, column);
      return this;
   }


}
