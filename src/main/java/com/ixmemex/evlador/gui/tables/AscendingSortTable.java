/*
 * Builds a table that hands column 0 and ascending order to StyledTable, then gives columns 1 and
 * 2 plain renderers, columns 3 to 6 amount renderers with the flag true, and columns 7 and 8
 * percent renderers. A double left-click while a row is selected is passed to the given listener
 * as an action event.
 */
package com.ixmemex.evlador.gui.tables;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.SortOrder;
import javax.swing.table.TableModel;

public class AscendingSortTable extends StyledTable {

    public AscendingSortTable(final TableModel tableModel, final ActionListener listener) {
        super(tableModel, 0, SortOrder.ASCENDING);
        // The column indexes are fixed, so the column model must hold at least nine columns or
        // getColumn throws.
        setPlainRenderer(getColumnModel().getColumn(1));
        setPlainRenderer(getColumnModel().getColumn(2));
        setAmountRenderer(getColumnModel().getColumn(3), true);
        setAmountRenderer(getColumnModel().getColumn(4), true);
        setAmountRenderer(getColumnModel().getColumn(5), true);
        setAmountRenderer(getColumnModel().getColumn(6), true);
        setPercentRenderer(getColumnModel().getColumn(7));
        setPercentRenderer(getColumnModel().getColumn(8));
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() != 2) return;
                if (e.getButton() != MouseEvent.BUTTON1) return;
                int row = ((JTable) e.getSource()).getSelectedRow();
                if (row != -1) {
                    listener.actionPerformed(new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, "doubleClick"));
                }
            }
        });
    }
}
