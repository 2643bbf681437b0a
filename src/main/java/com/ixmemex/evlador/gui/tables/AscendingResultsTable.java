/*
 * Shows result rows in a table first sorted ascending on column 0, with text, formatted and
 * decimal renderers on columns 1 to 8, and turns a left-button double-click into an action event
 * for the caller's listener.
 */
package com.ixmemex.evlador.gui.tables;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.SortOrder;
import javax.swing.table.TableModel;

public class AscendingResultsTable extends BaseTable {

  public AscendingResultsTable(TableModel tableModel, final ActionListener listener) {
    // The renderer setup below needs a model with at least nine columns, or getColumn throws.
    super(tableModel, 0, SortOrder.ASCENDING);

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
          // The event carries no row index, so the listener must read the selection itself;
          // nothing is sent while no row is selected.
          if (row != -1) {
            listener.actionPerformed(new ActionEvent(evt.getSource(), ActionEvent.ACTION_FIRST, "doubleClick"));
          }
        }
      });
  }
}
