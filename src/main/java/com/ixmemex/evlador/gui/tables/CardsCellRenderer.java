/*
 * Renders a Cards value as the HTML returned by Cards.mapToHtml, which is given whether the row is
 * selected and whether the table's window is active. Null cells render blank through the base
 * class.
 */
package com.ixmemex.evlador.gui.tables;

import com.evlador.parser.model.Cards;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

public class CardsCellRenderer extends BaseCellRenderer {

   public CardsCellRenderer() {
      setHorizontalTextPosition(LEFT);
   }

   public Component getTableCellRendererComponent(JTable target, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      if (value == null) {
         return super.getTableCellRendererComponent(target, null, isSelected, hasFocus, row, column);
      }
      Cards cards = (Cards) value;
      // Uses the window's active state, so the HTML can differ when the window is in the
      // background.
      boolean isFocused = SwingUtilities.getWindowAncestor(target).isActive();
      return super.getTableCellRendererComponent(target, cards.mapToHtml(isSelected, isFocused), isSelected, hasFocus, row, column);
   }

}
