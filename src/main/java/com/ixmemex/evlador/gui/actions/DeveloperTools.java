/*
 * Builds a non-modal dialog owned by the main frame, with one button per development action
 * stacked in a single column. A new dialog and new action instances are made on each call.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.Launcher;

import java.awt.GridLayout;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * A small window with the development tools, for builds whose menu bar has no Development menu.
 */
public class DeveloperTools {

    public void show() {
        Action[] actions = {new HandHistoryTesterAction(), new ThrowExceptionAction(), new MassFetchSharkScopeAction(),
                new DumpDatabaseTablesAction(), new DumpSystemInternalsAction()};
        // Zero rows and one column make GridLayout add a row for each button, with 5 pixels
        // between them.
        JPanel panel = new JPanel(new GridLayout(0, 1, 0, 5));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        for (Action action : actions) {
            panel.add(new JButton(action));
        }
        JDialog dialog = new JDialog(Launcher.getInstance().getMainFrame(), "Development");
        dialog.setContentPane(panel);
        dialog.pack();
        // Must follow pack so the size is known when the dialog is centred over the main frame.
        dialog.setLocationRelativeTo(dialog.getOwner());
        dialog.setVisible(true);
    }
}
