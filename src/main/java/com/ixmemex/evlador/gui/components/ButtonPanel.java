/*
 * Builds a panel with a header toolbar above a scrollable hand-history table, fed through
 * setRecords. The toolbar's back and next actions move the selection of a separate JTable, passed
 * in by the caller, one row up or down. After each move they ask the main frame controller to
 * refresh. Callers set the header text and switch the two actions on or off through the setters.
 */
package com.ixmemex.evlador.gui.components;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.model.HandRecord2;
import com.ixmemex.evlador.gui.UiComponents;
import com.ixmemex.evlador.gui.tables.HandHistoryTable;
import com.ixmemex.evlador.gui.tables.RecentHandsTableModel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTable;

public class ButtonPanel extends JPanel {

    private final DetailsHeaderPanel toolbar;
    /**
     * The table is built over this model, and setRecords reaches it through table.setHands; the
     * navigation actions act on the constructor's jTable, not on this table.
     */
    private final RecentHandsTableModel tableModel = new RecentHandsTableModel();
    private final HandHistoryTable table = new HandHistoryTable(tableModel);

    private final BackNavigationAction previousAction;
    private final NextRowAction nextAction;

    public ButtonPanel(final JTable jTable, final AbstractAction aboutAction) {
        setOpaque(true);
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder());

        previousAction = new BackNavigationAction() {
            public void actionPerformed(final ActionEvent e) {
                final int selectedRow = jTable.getSelectedRow();
                // With row 0 selected, or no selection (-1), there is nothing above, so nothing
                // moves and no refresh is requested.
                if (selectedRow > 0) {
                    jTable.getSelectionModel().setSelectionInterval(selectedRow - 1, selectedRow - 1);
                    Launcher.getInstance().getMainFrameController().refreshView();
                }
            }
        };
        nextAction = new NextRowAction() {
            public void actionPerformed(final ActionEvent e) {
                final int selectedRow = jTable.getSelectedRow();
                // The last row stays put: with 5 rows and row 4 selected, 4 < 4 fails. With no
                // selection, -1 passes whenever the table has rows, so row 0 gets selected.
                if (selectedRow < jTable.getRowCount() - 1) {
                    jTable.getSelectionModel().setSelectionInterval(selectedRow + 1, selectedRow + 1);
                    Launcher.getInstance().getMainFrameController().refreshView();
                }
            }
        };
        // The toolbar receives the two actions, so setPreviousEnabled and setNextEnabled act on
        // whatever controls it builds from them.
        toolbar = new DetailsHeaderPanel(aboutAction, previousAction, nextAction);
        add(toolbar, BorderLayout.NORTH);
        add(UiComponents.createScrollPane(table), BorderLayout.CENTER);
    }

    public void setStatusText(final String statusText) {
        toolbar.setTitle(statusText);
    }

    public HandHistoryTable getTable() {
        return table;
    }

    public void setPreviousEnabled(final boolean b) {
        previousAction.setEnabled(b);
    }

    public void setNextEnabled(final boolean b) {
        nextAction.setEnabled(b);
    }

    public void setRecords(final List<HandRecord2> recent) {
        table.setHands(recent);
    }
}
