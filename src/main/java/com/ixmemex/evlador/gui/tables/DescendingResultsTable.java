/*
 * Shows result rows in a table first sorted descending on column 0, sharing the renderer layout of
 * the ascending variant, and forwards a left-button double-click to the given listener as a
 * "doubleClick" action event.
 */
package com.ixmemex.evlador.gui.tables;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.SortOrder;
import javax.swing.table.TableModel;

public class DescendingResultsTable extends BaseTable {

  public DescendingResultsTable(TableModel tableModel, final ActionListener listener) {
    // Needs a model with nine or more columns, since columns 1 to 8 are fetched by index for their
    // renderers.
    super(tableModel, 0, SortOrder.DESCENDING);

    setTextRenderer(getColumnModel().getColumn(1));
    setTextRenderer(getColumnModel().getColumn(2));
    setFormattedRenderer(getColumnModel().getColumn(3), true);
    setFormattedRenderer(getColumnModel().getColumn(4), true);
    setFormattedRenderer(getColumnModel().getColumn(5), true);
    setFormattedRenderer(getColumnModel().getColumn(6), true);
    setDecimalRenderer(getColumnModel().getColumn(7));
    setDecimalRenderer(getColumnModel().getColumn(8));

    addMouseListener(new MouseAdapter() {
        @Override
        public void mouseClicked(MouseEvent evt) {
          if (evt.getClickCount() != 2) return;
          if (evt.getButton() != MouseEvent.BUTTON1) return;
          JTable table = (JTable) evt.getSource();
          int row = table.getSelectedRow();
          // The listener gets only the table as source, not the clicked row, and is skipped
          // whenever the selection is empty.
          if (row != -1) {
            listener.actionPerformed(new ActionEvent(evt.getSource(), ActionEvent.ACTION_FIRST, "doubleClick"));
          }
        }
      });
  }
}
