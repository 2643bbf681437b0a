/*
 * Turns poker hand-evaluation results into localised text for a table cell. A cell may hold a
 * single equivalence class or an array of them, and a null class renders as an empty string.
 */
package com.ixmemex.evlador.gui.tables;

import com.evlador.parser.handevaluator.HandDescriptions;
import com.evlador.parser.handevaluator.classes.EquivalenceClass;

import java.awt.Component;

import javax.swing.JTable;

public class HandRankCellRenderer extends BaseCellRenderer {

   public Component getTableCellRendererComponent(JTable target, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      String label;
      if (value instanceof EquivalenceClass[]) {
         final EquivalenceClass[] equivalenceClasses = (EquivalenceClass[]) value;
         // A two-element array is read as a high/low pair, e.g. "HI:<description>,LO:<cards>";
         // when the high part is null only ",LO:<cards>" is produced.
         if (equivalenceClasses.length == 2) {
            label = (equivalenceClasses[0] == null ? "" : "HI:" + HandDescriptions.getInstance().getLocalizedDescription(equivalenceClasses[0])) + ",LO:" + equivalenceClasses[1].getCards();
         } else if (equivalenceClasses.length == 0) {
            // An empty array shows "---"; any other length uses only the first element.
            label = "---";
         } else {
            label = equivalenceClasses[0] == null ? "" : HandDescriptions.getInstance().getLocalizedDescription(equivalenceClasses[0]);
         }
      } else {
         EquivalenceClass equivalenceClass = (EquivalenceClass) value;
         label = equivalenceClass == null ? "" : HandDescriptions.getInstance().getLocalizedDescription(equivalenceClass);
      }
      return super.getTableCellRendererComponent(target, label, isSelected, hasFocus, row, column);
   }

}
