/*
 * Wraps a summary table in a scroll pane with a footer border driven by the model, inside a
 * BorderLayout panel; add with no constraint puts the scroll pane in the center, so it fills the
 * panel.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.gui.tables.AscendingSortTable;
import com.ixmemex.evlador.gui.tables.FooterBorder;
import com.ixmemex.evlador.model.TournamentSummaryTableModel;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class TablePanelBuilder {
    public static JComponent createTablePanel(AscendingSortTable table, TournamentSummaryTableModel model) {
        JScrollPane scrollPane = UiComponents.createScrollPane(table);
        FooterBorder.create(scrollPane, table, model);
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(scrollPane);
        return panel;
    }
}
