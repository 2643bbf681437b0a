/*
 * Lays out a one-row, two-column Swing grid: a list inside a scroll pane on the left, and an empty
 * form panel with an etched titled border on the right. The constructor must run the setup so that
 * taskList is set.
 */
package com.ixmemex.evlador.diagnostics;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class DiagnosticsPanel
{
    private JList taskList;

    public DiagnosticsPanel()
    {
        $$$setupUI$$$();
    }

    private void $$$setupUI$$$()
    {
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1));
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new FormLayout("", ""));
        // Right column fills its cell and may grow and shrink, with a preferred width of 600 and
        // the height left open by -1.
        panel1.add(panel2, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null, new Dimension(600, -1), null, 0, false));
        panel2.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), null, 0, 0, null, null));
        final JScrollPane scrollPane1 = new JScrollPane();
        // Left column: WANT_GROW gives it priority for extra width over the right panel's
        // CAN_GROW. Its preferred width is 200.
        panel1.add(scrollPane1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, null, new Dimension(200, -1), null, 0, false));
        taskList = new JList<>();
        scrollPane1.setViewportView(taskList);
    }
}
