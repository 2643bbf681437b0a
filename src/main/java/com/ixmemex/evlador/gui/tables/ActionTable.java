/*
 * Builds a sortable, single-selection table that starts sorted by the first column in descending
 * order, and turns a left-button double-click on a selected row into an ActionEvent for the given
 * listener.
 */
package com.ixmemex.evlador.gui.tables;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.SortOrder;
import javax.swing.table.TableModel;

public class ActionTable extends StyledTable {

   public ActionTable(TableModel model, final ActionListener listener) {
      // Column 0 keeps the base renderer from StyledTable, columns 2 and 3 get coloured
      // signed-amount renderers, and columns 1, 4 and 5 get plain ones, so the model needs at
      // least six columns.
      super(model, 0, SortOrder.DESCENDING);
      setPlainRenderer(getColumnModel().getColumn(1));
      setAmountRenderer(getColumnModel().getColumn(2), true);
      setAmountRenderer(getColumnModel().getColumn(3), true);
      setPlainRenderer(getColumnModel().getColumn(4));
      setPlainRenderer(getColumnModel().getColumn(5));

      addMouseListener(new MouseAdapter() {
         @Override
         public void mouseClicked(MouseEvent e) {
            // Single clicks, other buttons and clicks with no selected row are ignored; the
            // event's source is the table and its command is "doubleClick".
            if (e.getClickCount() != 2) return;
            if (e.getButton() != MouseEvent.BUTTON1) return;
            if (((JTable) e.getSource()).getSelectedRow() == -1) return;
            listener.actionPerformed(new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, "doubleClick"));
         }
      });
   }
}
