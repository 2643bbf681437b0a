/*
 * Table that sorts by column 0 in descending order, assigns renderers to columns 1–5 and, in night
 * view mode, applies the header colours. A left-button double click sends an ActionEvent with the
 * command "doubleClick" to the given listener, but only while a row is selected. The table is the
 * event's source, so the listener can read the selection from it.
 */
package com.ixmemex.evlador.gui.tables;

import com.ixmemex.evlador.ThemeManager;
import com.ixmemex.evlador.util.AppConstants;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.SortOrder;
import javax.swing.table.TableModel;

public class SummaryTable extends BaseTable {

    public SummaryTable(TableModel tableModel, final ActionListener listener) {
        super(tableModel, 0, SortOrder.DESCENDING);

        // Read once here; the header colours are not updated if the theme changes later.
        final boolean darkTheme = ThemeManager.getInstance().isNightViewMode();

        // The model must have at least six columns, because getColumn throws for a missing index.
        setTextRenderer(getColumnModel().getColumn(1));
        setFormattedRenderer(getColumnModel().getColumn(2), true);
        setFormattedRenderer(getColumnModel().getColumn(3), true);
        setDateRenderer(getColumnModel().getColumn(4));
        setDateRenderer(getColumnModel().getColumn(5));

        if (darkTheme) {
            getTableHeader().setBackground(AppConstants.headerBackground);
            getTableHeader().setForeground(AppConstants.headerForeground);
        }

        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                // Single clicks and other buttons are ignored, so only a left double click goes
                // on.
                if (evt.getClickCount() != 2) {
                    return;
                }
                if (evt.getButton() != MouseEvent.BUTTON1) {
                    return;
                }
                JTable table = (JTable) evt.getSource();
                // Despite its name, this holds the selected row index; -1 means no row is
                // selected.
                int columnNumber = table.getSelectedRow();
                if (columnNumber != -1) {
                    // The original event source, the table, is passed on so the listener can find
                    // the row.
                    listener.actionPerformed(new ActionEvent(evt.getSource(), ActionEvent.ACTION_PERFORMED, "doubleClick"));
                }
            }
        });
    }

}
