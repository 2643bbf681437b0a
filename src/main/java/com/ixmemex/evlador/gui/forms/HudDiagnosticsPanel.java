/*
 * Builds the panel that shows a HudDiagnosticsModel in a sortable table above a right-aligned
 * refresh button. The caller fills the model through getModel and hands over the diagnostics
 * object with setDiagnostics. The button only asks that object to refresh asynchronously, so new
 * rows reach the table through the model rather than from this class.
 */
package com.ixmemex.evlador.gui.forms;

import com.ixmemex.evlador.gui.hud.HudDiagnostics;
import com.ixmemex.evlador.translations.Translations;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.jdesktop.swingx.JXTable;

/**
 * The HUD Diagnostics window's content: the window table and a button that lists the windows
 * again.
 */
public class HudDiagnosticsPanel {

    private final HudDiagnosticsModel model = new HudDiagnosticsModel();
    private final JPanel contentPanel = new JPanel(new BorderLayout(0, 8));
    /**
     * Null until setDiagnostics. The button's listener reads it at click time, so it may be set
     * any time after construction.
     */
    private HudDiagnostics diagnostics;

    public HudDiagnosticsPanel() {
        JXTable table = new JXTable(model);
        // Column control lets the user hide and show columns, and the auto-created row sorter
        // sorts when a header is clicked.
        table.setColumnControlVisible(true);
        table.setAutoCreateRowSorter(true);
        JScrollPane scrollPane = new JScrollPane(table);
        // The 900 by 400 preferred size decides how large the table area is when the enclosing
        // window is packed.
        scrollPane.setPreferredSize(new Dimension(900, 400));

        JButton refreshButton = new JButton(Translations.translate("headupdisplaydiagnostics.refresh"));
        // Before setDiagnostics there is nothing to refresh.
        refreshButton.addActionListener(e -> {
            if (diagnostics != null) {
                diagnostics.refreshAsync();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        buttons.add(refreshButton);

        contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        contentPanel.add(scrollPane, BorderLayout.CENTER);
        contentPanel.add(buttons, BorderLayout.SOUTH);
    }

    public HudDiagnosticsModel getModel() {
        return model;
    }

    public JPanel getContentPanel() {
        return contentPanel;
    }

    public void setDiagnostics(HudDiagnostics diagnostics) {
        this.diagnostics = diagnostics;
    }
}
