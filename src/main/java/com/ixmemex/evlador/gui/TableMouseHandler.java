/*
 * Handles mouse input on the tournament summary table. A left-button double click with a selected
 * row is passed to the supplied listener as an action event with the command doubleClick. The
 * platform popup trigger opens a context menu of tournament actions that is built fresh on each
 * click. The selection is adjusted before the menu reads it, so its items are enabled according to
 * the rows the user right-clicked.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.gui.actions.ActionRegistry;
import com.ixmemex.evlador.gui.actions.ExportSingleTournamentAction;
import com.ixmemex.evlador.gui.actions.FetchTournamentResultsAction;
import com.ixmemex.evlador.gui.actions.GetInfoAction;
import com.ixmemex.evlador.gui.actions.RecordTournamentAction;
import com.ixmemex.evlador.gui.fonts.FontUtils;
import com.ixmemex.evlador.gui.tables.TournamentSummaryTable;
import com.ixmemex.evlador.gui.tables.TournamentTableModel;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.util.AppConstants;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import org.jetbrains.annotations.NotNull;

public class TableMouseHandler extends MouseAdapter {

    private final TournamentSummaryTable table;
    private final TournamentTableModel tableModel;
    private final ActionListener doubleClickListener;

    public TableMouseHandler(final TournamentSummaryTable table, final TournamentTableModel tableModel, final ActionListener doubleClickListener) {
        this.table = table;
        this.tableModel = tableModel;
        this.doubleClickListener = doubleClickListener;
    }

    @Override public void mouseClicked(MouseEvent event) {
        // Only a click count of exactly 2 with the left button counts, so triple clicks are
        // ignored.
        if (event.getClickCount() != 2) {
            return;
        }
        if (event.getButton() != MouseEvent.BUTTON1) {
            return;
        }
        JTable sourceTable = (JTable) event.getSource();
        final int row = sourceTable.getSelectedRow();
        // A selection is required because the listener acts on the selected row.
        if (row != -1) {
            doubleClickListener.actionPerformed(new ActionEvent(event.getSource(), ActionEvent.ACTION_PERFORMED, "doubleClick"));
        }
    }

    /**
     * The popup trigger is checked on both press and release because platforms differ on which of
     * the two reports it.
     */
    @Override public void mousePressed(MouseEvent event) {
        if (event.isPopupTrigger()) showPopupMenu(event);
    }

    @Override public void mouseReleased(MouseEvent event) {
        if (event.isPopupTrigger()) showPopupMenu(event);
    }

    private void showPopupMenu(MouseEvent event) {
        final int row = table.rowAtPoint(event.getPoint());
        // Right-clicking outside every row shows no menu.
        if (row < 0) return;
        if (row >= 0 && row < table.getRowCount()) {
            // Clicking a row that is already selected keeps a multi-row selection intact; clicking
            // an unselected row replaces the selection with just that row.
            if (!table.getSelectionModel().isSelectedIndex(row)) {
                table.getSelectionModel().setSelectionInterval(row, row);
            }
        }

        int selRowCount = table.getSelectedRowCount();
        // Most items work on a single tournament and are disabled when more than one row is
        // selected. Fetching results works for any non-empty selection, and copying is always
        // enabled.
        final boolean multiSelected = selRowCount > 1;
        final JPopupMenu menu = new JPopupMenu();

        // Get Info reuses the shared action from the registry, while the other items get new
        // actions bound to this table and model.
        JMenuItem getInfoMenuItem = new JMenuItem(ActionRegistry.getAction(GetInfoAction.class));
        getInfoMenuItem.setEnabled(!multiSelected);
        menu.add(getInfoMenuItem);

        menu.add(createMenuItem(new FetchTournamentResultsAction(table, tableModel), selRowCount > 0));
        menu.add(new JMenuItem(new CopyTournamentSummaryAction(table, tableModel)));

        // The send-to-Icmizer item appears only when its preference is on and SharkScope is either
        // forced on by the constant or enabled by the user.
        if ((AppConstants.SHARK_SCOPE_ALWAYS_ENABLED || Preferences.getBoolean(UserDefaults.SHARK_SCOPE_ENABLED)) && Preferences.getBoolean(UserDefaults.ICIMIZER_ENABLED)) {
            menu.add(createMenuItem(new SendToIcmizerAction(table, tableModel), !multiSelected));
        }
        menu.add(createMenuItem(new ExportSingleTournamentAction(table, tableModel), !multiSelected));
        menu.add(createMenuItem(new RecordTournamentAction(table, tableModel), !multiSelected));
        menu.add(createMenuItem(new DeleteTournamentAction(table, tableModel), !multiSelected));

        WindowHelper.applyMenuFont(menu, FontUtils.getNormalLabelFont());

        final Component component = event.getComponent();
        // The menu is shown only while the clicked component is still showing, because show needs
        // an invoker that is on screen.
        if (component.isDisplayable() && component.isShowing()) {
            menu.show(component, event.getX(), event.getY());
        }
    }

    @NotNull
    private JMenuItem createMenuItem(final Action action, final boolean enabled) {
        final JMenuItem menuItem = new JMenuItem(action);
        menuItem.setEnabled(enabled);
        return menuItem;
    }
}
