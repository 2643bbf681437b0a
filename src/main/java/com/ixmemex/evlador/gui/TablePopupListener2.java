/*
 * Mouse handler for the tournament summary table. A left double-click on a selected row is
 * forwarded to the supplied listener, and the platform popup gesture opens a context menu of
 * tournament actions. Before the menu is built, the row under the pointer becomes the selection
 * unless it is already part of it, so the actions apply to what was right-clicked. Items that
 * handle a single tournament are disabled when several rows are selected.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.gui.actions.ActionRegistry;
import com.ixmemex.evlador.gui.actions.ExportSingleTournamentAction;
import com.ixmemex.evlador.gui.actions.FetchTournamentResultsAction;
import com.ixmemex.evlador.gui.actions.GetInfoAction;
import com.ixmemex.evlador.gui.actions.RecordTournamentAction;
import com.ixmemex.evlador.gui.fonts.Fonts;
import com.ixmemex.evlador.gui.tables.TournamentSummaryTable;
import com.ixmemex.evlador.gui.tables.TournamentTableModel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import org.jetbrains.annotations.NotNull;

public class TablePopupListener2 extends MouseAdapter {

    private final TournamentSummaryTable table;
    private final TournamentTableModel model;
    /**
     * Receives an ActionEvent with command "doubleClick" whose source is the clicked table.
     */
    private final ActionListener doubleClickListener;

    public TablePopupListener2(TournamentSummaryTable table, TournamentTableModel model, ActionListener doubleClickListener) {
        this.table = table;
        this.model = model;
        this.doubleClickListener = doubleClickListener;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() != 2) return;
        if (e.getButton() != MouseEvent.BUTTON1) return;
        final JTable table = (JTable) e.getSource();
        final int rowNumber = table.getSelectedRow();
        // Nothing is sent when no row is selected, so the listener can count on a selection being
        // present.
        if (rowNumber == -1) return;
        doubleClickListener.actionPerformed(new ActionEvent(e.getSource(), ActionEvent.ACTION_FIRST, "doubleClick"));
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // Popup is checked on both press and release because platforms differ on which of the two
        // reports the popup trigger.
        if (e.isPopupTrigger()) {
            showPopupMenu(e);
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger()) {
            showPopupMenu(e);
        }
    }

    private void showPopupMenu(final MouseEvent e) {
        // See where the user clicked, then make sure that the selection state
        // includes that row. First, figure out which row that is.
        int row = table.rowAtPoint(e.getPoint());
        // A click below the last row gives -1 from rowAtPoint and shows no menu.
        if (row < 0) {
            return;
        }

        // If that row isn't already part of the selected rows, then make it
        // the
        // (only) selection.
        if ((row >= 0) && (row < table.getRowCount())) {
            final ListSelectionModel selectionModel = table.getSelectionModel();
            // A multi-row selection that already contains the row is kept, so right-clicking
            // inside it acts on all those rows.
            if (!selectionModel.isSelectedIndex(row)) {
                selectionModel.setSelectionInterval(row, row);
            }
        }

        // Build the popup menu as appropriate, depending on the number of rows
        // that are selected.
        int numSelectedRows = table.getSelectedRowCount();
        // Example: with three rows selected, Get Info, export, record and delete are disabled,
        // fetch results is enabled, and copy follows its action's own enabled state.
        boolean multipleSelection = (numSelectedRows > 1);
        final JPopupMenu popupMenu = new JPopupMenu();
        JMenuItem getInfo = new JMenuItem(ActionRegistry.getAction(GetInfoAction.class));
        getInfo.setEnabled(!multipleSelection);
        popupMenu.add(getInfo);

        popupMenu.add(createMenuItem(new FetchTournamentResultsAction(table, model), numSelectedRows > 0));
        popupMenu.add(new JMenuItem(new CopyTournamentSummaryAction(table, model)));
        popupMenu.add(createMenuItem(new ExportSingleTournamentAction(table, model), !multipleSelection));
        popupMenu.add(createMenuItem(new RecordTournamentAction(table, model), !multipleSelection));
        popupMenu.add(createMenuItem(new DeleteTournamentAction(table, model), !multipleSelection));

        WindowUtils.applyMenuFont(popupMenu, Fonts.getDefaultFont());

        // We got the popup menu. Display it.
        Component component = e.getComponent();
        // Shows the menu only while the source component is on screen, since JPopupMenu.show needs
        // a showing invoker to work out screen coordinates.
        if (component.isDisplayable() && component.isShowing()) {
            popupMenu.show(component, e.getX(), e.getY());
        }
    }

    @NotNull
    private JMenuItem createMenuItem(Action action, boolean enabled) {
        final JMenuItem menuItem = new JMenuItem(action);
        menuItem.setEnabled(enabled);
        return menuItem;
    }
}
