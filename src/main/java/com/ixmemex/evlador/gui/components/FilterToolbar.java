/*
 * Builds a panel with a DetailsHeaderPanel on top and a scrollable TournamentSummaryTable below.
 * The back action comes from the caller. The previous and next actions move the selection of
 * sourceTable by one row, then ask the main frame controller to refresh the selected screen. The
 * caller decides through setPreviousEnabled and setNextEnabled when those buttons can be clicked.
 */
package com.ixmemex.evlador.gui.components;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.gui.ComponentFactory;
import com.ixmemex.evlador.gui.tables.TournamentSummaryTable;
import com.ixmemex.evlador.gui.tables.TournamentTableModel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTable;

/**
 * A navigation bar above a tournaments table. Previous and Next move the selection in
 * sourceTable, not in this bar's own table; activating a tournament runs openAction.
 */
public class FilterToolbar extends JPanel {

    private final DetailsHeaderPanel navigationBar;
    /**
     * Created here and exposed by getTableModel, so callers fill the bar's table through it.
     */
    private final TournamentTableModel tableModel = new TournamentTableModel();
    private final TournamentSummaryTable table;
    private final BackNavigationAction previousAction;
    private final NextRowAction nextAction;

    public FilterToolbar(final JTable sourceTable, AbstractAction backAction, AbstractAction openAction) {
        setOpaque(true);
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder());
        // openAction goes to the bar's own table, which runs it when a tournament is activated.
        table = new TournamentSummaryTable(tableModel, openAction);

        previousAction = new BackNavigationAction() {
            public void actionPerformed(final ActionEvent event) {
                int selectedRow = sourceTable.getSelectedRow();
                // Row 0 or no selection (-1) leaves the selection as it is.
                if (selectedRow > 0) {
                    sourceTable.getSelectionModel().setSelectionInterval(selectedRow - 1, selectedRow - 1);
                    // The refresh runs after the selection moves, so the screen redraws for the
                    // newly selected row.
                    Launcher.getInstance().getMainFrameController().refreshSelectedScreen();
                }
            }
        };
        nextAction = new NextRowAction() {
            public void actionPerformed(final ActionEvent event) {
                int selectedRow = sourceTable.getSelectedRow();
                // With no selection (-1) and at least one row this selects row 0; at the last row,
                // or in an empty table, nothing happens.
                if (selectedRow < sourceTable.getRowCount() - 1) {
                    sourceTable.getSelectionModel().setSelectionInterval(selectedRow + 1, selectedRow + 1);
                    Launcher.getInstance().getMainFrameController().refreshSelectedScreen();
                }
            }
        };
        // Built after both actions exist, since the header takes them in its constructor.
        navigationBar = new DetailsHeaderPanel(backAction, previousAction, nextAction);

        add(navigationBar, BorderLayout.NORTH);
        add(ComponentFactory.createScrollPane(table), BorderLayout.CENTER);
    }

    public void setTitle(String title) {
        navigationBar.setTitle(title);
    }

    public TournamentTableModel getTableModel() {
        return tableModel;
    }

    public TournamentSummaryTable getTable() {
        return table;
    }

    public void setPreviousEnabled(boolean enabled) {
        previousAction.setEnabled(enabled);
    }

    public void setNextEnabled(boolean enabled) {
        nextAction.setEnabled(enabled);
    }
}
