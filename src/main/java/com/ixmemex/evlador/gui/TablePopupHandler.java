/*
 * A mouse listener for the recent-hands table that opens a context menu and handles double-clicks.
 * On a popup trigger it makes sure the clicked row is selected. It then scans the selected records
 * to decide which actions to offer and builds a menu from ActionRegistry. A double left-click
 * calls bindReplayerNavigation(false) on the table.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.gui.actions.ActionRegistry;
import com.ixmemex.evlador.gui.fonts.FontUtils;
import com.ixmemex.evlador.gui.tables.RecentHandsTable;
import com.ixmemex.evlador.gui.tables.RecentHandsTableModel;
import com.ixmemex.evlador.model.HandRecord2;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.util.AppConstants;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.jetbrains.annotations.NotNull;

public class TablePopupHandler extends MouseAdapter {
    private final RecentHandsTable table;

    public TablePopupHandler(RecentHandsTable table) {
        this.table = table;
    }
    
    /**
     * Both press and release are checked because platforms differ in which event counts as the
     * popup trigger.
     */
    @Override
    public void mousePressed(MouseEvent e) {
        if (e.isPopupTrigger()) {
            showPopup(e);
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger()) {
            showPopup(e);
        }
    }

    private void showPopup(MouseEvent e) {

        final int row = table.rowAtPoint(e.getPoint());

        // A click below the last row gives -1, so no menu appears.
        if (row == -1) {
            return;
        }

        if (0 <= row && row < table.getRowCount()) {
            // Clicking an unselected row replaces the selection with that row, while clicking
            // inside an existing multi-row selection keeps it.
            if (!table.getSelectionModel().isSelectedIndex(row)) {
                table.getSelectionModel().setSelectionInterval(row, row);
            }
        }

        boolean canUnstarHands = false;
        boolean canStarHands = false;
        boolean lastHandLocked = true;

        final int[] selectedRows = table.getSelectedRows();
        for (int rowIndex : selectedRows) {
            // Selected rows are view indexes and must be converted to model indexes, because
            // sorting or filtering changes the order.
            rowIndex = table.convertRowIndexToModel(rowIndex);
            final RecentHandsTableModel model = (RecentHandsTableModel) table.getModel();
            final HandRecord2 handRecord = model.getRow(rowIndex);
            // Selected records with isShowdown true enable the unstar item and the others enable
            // the star item, so a mixed selection offers both.
            if (handRecord.isShowdown()) {
                canUnstarHands = true;
            } else {
                canStarHands = true;
            }
            // Overwritten on each pass, so only the last selected record decides whether delete is
            // offered; for example, a tournament row followed by a non-tournament row gives false,
            // and delete is shown.
            lastHandLocked = handRecord.isTournament();
        }
        
        final boolean multipleRowsSelected = table.getSelectedRowCount() > 1;

        final JPopupMenu popup = new JPopupMenu();
        // Actions for a single hand are added disabled rather than hidden when several rows are
        // selected, so the menu layout stays the same.
        popup.add(createMenuItem(ActionRegistry.getAction(ViewHandHistoryTextAction.class), !multipleRowsSelected));
        popup.add(createMenuItem(ActionRegistry.getAction(ViewInReplayerAction.class), !multipleRowsSelected));
        // Both items depend on these settings; the second needs its own preference on top of the
        // outer condition.
        if (AppConstants.EXTRA_FEATURES_ENABLED || Preferences.getBoolean(UserDefaults.SHARK_SCOPE_ENABLED)) {
            popup.add(new JMenuItem(ActionRegistry.getAction(AiHandAnalysisAction.class)));
            if (Preferences.getBoolean(UserDefaults.ICIMIZER_ENABLED)) {
                popup.add(new JMenuItem(ActionRegistry.getAction(SendHandToIcmizerAction.class)));
            }
        }
        popup.add(createMenuItem(ActionRegistry.getAction(ReportHandAction.class), !multipleRowsSelected));
        popup.add(new JMenuItem(ActionRegistry.getAction(CopyHandHistoryAction.class)));
        popup.add(new JMenuItem(ActionRegistry.getAction(RecordHandAction.class)));
        popup.add(new JMenuItem(ActionRegistry.getAction(VerifyHandsAction.class)));
        if (!lastHandLocked) {
            popup.add(new JMenuItem(ActionRegistry.getAction(DeleteHandAction.class)));
        }
        if (canStarHands) {
            popup.add(new JMenuItem(ActionRegistry.getAction(HandStarring.class)));
        }
        if (canUnstarHands) {
            popup.add(new JMenuItem(ActionRegistry.getAction(UnstarHandsAction.class)));
        }

        // Runs after every item is added, so all of them get the normal label font.
        WindowHelper.applyMenuFont(popup, FontUtils.getNormalLabelFont());

        popup.show(e.getComponent(), e.getX(), e.getY());
    }

    @NotNull
    private JMenuItem createMenuItem(final Action action, final boolean enabled) {
        final JMenuItem menuItem = new JMenuItem(action);
        menuItem.setEnabled(enabled);
        return menuItem;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // Only a double-click with the left button does anything; single clicks and other buttons
        // are ignored.
        if (e.getClickCount() != 2) {
            return;
        }

        if (e.getButton() != MouseEvent.BUTTON1) {
            return;
        }
        
        table.bindReplayerNavigation(false);
    }

}
