/*
 * Common base renderer: after the default setup it writes the value's toString, or an empty string
 * for null, picks white text on selected rows and black otherwise, and adds fixed padding.
 */
package com.ixmemex.evlador.gui.tables;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class BaseCellRenderer extends DefaultTableCellRenderer {

   public Component getTableCellRendererComponent(JTable target, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      super.getTableCellRendererComponent(target, value, isSelected, hasFocus, row, column);
      if (value != null) {
         setText(value.toString());
      } else {
         setText("");
      }
      setForeground(isSelected ? Color.WHITE : Color.BLACK);
      // Adds 1 pixel above and below, 5 on the left and 4 on the right.
      setBorder(BorderFactory.createEmptyBorder(1, 5 , 1, 4));
      return this;
   }

}
