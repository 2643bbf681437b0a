/*
 * Formats Double cell values as right-aligned text with a set range of fraction digits, two by
 * default. The formatted string is passed to BaseCellRenderer, which shows null as an empty cell
 * and NaN as the formatted zero.
 */
package com.ixmemex.evlador.gui.tables;

import com.ixmemex.evlador.util.NumberFormats;

import java.awt.Component;
import java.text.NumberFormat;

import javax.swing.JTable;

public class DecimalCellRenderer extends BaseCellRenderer {

   private final NumberFormat format = NumberFormats.twoDecimalFormat();

   public DecimalCellRenderer() {
      this(2, 2);
   }

   public DecimalCellRenderer(int minDigits, int maxDigits) {
      setHorizontalAlignment(RIGHT);
      setHorizontalTextPosition(LEFT);
      // Changes the digit limits on the format this renderer obtained, so (0, 4) shows 1.5 as
      // "1.5" and 1.23456 as "1.2346".
      format.setMinimumFractionDigits(minDigits);
      format.setMaximumFractionDigits(maxDigits);
   }

   private String formatValue(Object o) {
      final Double d = ((Double) o);
      // NaN is shown as the formatted zero rather than as a NaN symbol.
      if (d != null && d.isNaN()) {
         return format.format(0L);
      } else {
         return o == null ? "" : format.format(d);
      }
   }

   public Component getTableCellRendererComponent(JTable target, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      return super.getTableCellRendererComponent(target, formatValue(value), isSelected, hasFocus, row, column);
   }


}
