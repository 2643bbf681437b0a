/*
 * Wraps the given table in a scroll pane from ComponentFactory and installs the footer border on
 * that scroll pane. The scroll pane goes into the centre of a BorderLayout panel, so it fills all
 * available space.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.gui.tables.AscendingResultsTable;
import com.ixmemex.evlador.gui.tables.TableFooterBorder;
import com.ixmemex.evlador.gui.tables.TournamentByTypeTableModel;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Creates a panel holding a scrollable tournament results table.
 */
public class TablePanelFactory {
    public static JComponent createTablePanel(final AscendingResultsTable table, final TournamentByTypeTableModel tableModel) {
        final JScrollPane scrollPane = ComponentFactory.createScrollPane(table);
        TableFooterBorder.install(scrollPane, table, tableModel);

        final JPanel panel = new JPanel(new BorderLayout());
        panel.add(scrollPane);

        return panel;
    }
}
