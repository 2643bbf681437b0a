/*
 * Builds a panel with a table over a HeadsUpDiagnosticsTableModel and a right-aligned Refresh
 * button. The owning window fills rows through getModel and registers itself with
 * setRefreshListener. The button then calls that window's refresh, so data always flows in from
 * the window and never from this form.
 */
package com.ixmemex.evlador.gui.forms;

import com.ixmemex.evlador.gui.hud.HudDiagnosticsWindow;
import com.ixmemex.evlador.translations.Translations;
import com.jgoodies.forms.factories.ButtonBarFactory;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.jdesktop.swingx.JXTable;

/**
 * The HUD diagnostics window's content: the table of windows and a Refresh button that asks the
 * window to collect them again.
 */
public class RefreshableTableForm {

    private final HeadsUpDiagnosticsTableModel model = new HeadsUpDiagnosticsTableModel();
    private final JPanel rootPanel = new JPanel(new BorderLayout(0, 5));
    /**
     * Null until setRefreshListener is called, and a click before that does nothing.
     */
    private HudDiagnosticsWindow refreshListener;

    public RefreshableTableForm() {
        JXTable table = new JXTable(model);
        // Column control lets the user hide columns. No row sorter is installed, so rows keep the
        // model's order.
        table.setColumnControlVisible(true);
        JButton refreshButton = new JButton(new AbstractAction(Translations.get("button.refresh")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (refreshListener != null) {
                    refreshListener.refresh();
                }
            }
        });
        rootPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        rootPanel.add(new JScrollPane(table), BorderLayout.CENTER);
        rootPanel.add(ButtonBarFactory.buildRightAlignedBar(refreshButton), BorderLayout.SOUTH);
    }

    public HeadsUpDiagnosticsTableModel getModel() {
        return model;
    }

    public JPanel getRootPanel() {
        return rootPanel;
    }

    public void setRefreshListener(HudDiagnosticsWindow listener) {
        this.refreshListener = listener;
    }
}
