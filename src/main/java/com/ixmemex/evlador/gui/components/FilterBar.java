/*
 * A panel with a DetailsHeaderPanel on top and a scrolled RecentHandsTable of HandRecord2 rows
 * below. The header's previous and next actions move the selection of a different table, the one
 * passed to the constructor, and then ask the main frame controller to refresh the selected
 * screen. Callers turn those actions on and off through setPreviousEnabled and setNextEnabled. The
 * title and row setters all forward to setInfoText and setItems.
 */
package com.ixmemex.evlador.gui.components;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.gui.ComponentFactory;
import com.ixmemex.evlador.gui.tables.RecentHandsTable;
import com.ixmemex.evlador.gui.tables.RecentHandsTableModel;
import com.ixmemex.evlador.model.HandRecord2;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTable;

public class FilterBar extends JPanel {

    private final DetailsHeaderPanel navigationBar;
    /**
     * Each bar owns its own model and table, and its rows change only through replaceHands.
     */
    private final RecentHandsTableModel tableModel = new RecentHandsTableModel();
    private final RecentHandsTable table = new RecentHandsTable(tableModel);
    private final BackNavigationAction previousAction;
    private final NextRowAction nextAction;

    public FilterBar(final JTable sourceTable, AbstractAction refreshAction) {
        super();

        setOpaque(true);
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder());

        previousAction = new BackNavigationAction() {
            public void actionPerformed(final ActionEvent event) {
               int selectedRow = sourceTable.getSelectedRow();
               // Moves up one row only when a row above exists: row 3 becomes row 2, while row 0
               // or no selection (-1) does nothing.
               if (selectedRow > 0) {
                   sourceTable.getSelectionModel().setSelectionInterval(selectedRow-1, selectedRow-1);
                   Launcher.getInstance().getMainFrameController().refreshSelectedScreen();
               }
            }
        };

        nextAction = new NextRowAction() {
            public void actionPerformed(final ActionEvent event) {
               int selectedRow = sourceTable.getSelectedRow();
               // Moves down only when the selection is not on the last row. With 5 rows, row 4
               // does nothing and no selection (-1) jumps to row 0. In an empty table, -1 < -1 is
               // false, so nothing happens.
               if (selectedRow < sourceTable.getRowCount()-1) {
                   sourceTable.getSelectionModel().setSelectionInterval(selectedRow+1, selectedRow+1);
                   Launcher.getInstance().getMainFrameController().refreshSelectedScreen();
               }
            }
        };

        // The header gets these same action instances, so the enable setters below act on the
        // actions it holds.
        navigationBar = new DetailsHeaderPanel(refreshAction, previousAction, nextAction);

        add(navigationBar, BorderLayout.NORTH);
        add(ComponentFactory.createScrollPane(table), BorderLayout.CENTER);
    }

    /**
     * setTitle and setLabel both end here, and all three set the header's title.
     */
    public void setInfoText(String text) {
        navigationBar.setTitle(text);
    }

    public RecentHandsTable getTable() {
        return table;
    }

    public void setPreviousEnabled(boolean enabled) {
        previousAction.setEnabled(enabled);
    }

    public void setNextEnabled(boolean enabled) {
        nextAction.setEnabled(enabled);
    }

    /**
     * Replaces every row of this bar's own table; the source table is left as it is.
     */
    public void setItems(List<HandRecord2> handRecord2s) {
        table.replaceHands(handRecord2s);
    }


    // The other names the pages use for the bar's title, rows and table.

    public void setTitle(String text) {
        setInfoText(text);
    }

    public void setLabel(String text) {
        setInfoText(text);
    }

    public void setHands(List<HandRecord2> hands) {
        setItems(hands);
    }

    public void setSummaries(List<HandRecord2> hands) {
        setItems(hands);
    }

    /**
     * These three getters return the same table instance as getTable.
     */
    public RecentHandsTable getNavigator() {
        return table;
    }

    public RecentHandsTable getToolBarController() {
        return table;
    }

    public RecentHandsTable getHandsView() {
        return table;
    }
}
