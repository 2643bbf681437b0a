/*
 * Mouse listener for a hand history table. On a popup trigger it builds a context menu from
 * registered actions; on a left double-click it calls bindNavigationKeys(false). Before building
 * the menu it selects the row under the pointer unless that row is already selected. It then scans
 * the selected hands to decide which star, unstar and delete entries appear. Single-hand entries
 * are disabled when more than one row is selected.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.gui.actions.ActionRegistry;
import com.ixmemex.evlador.gui.fonts.Fonts;
import com.ixmemex.evlador.gui.tables.HandHistoryTable;
import com.ixmemex.evlador.gui.tables.RecentHandsTableModel;
import com.ixmemex.evlador.model.HandRecord2;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.util.AppSettings;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.ListSelectionModel;

import org.jetbrains.annotations.NotNull;

public class TablePopupListener extends MouseAdapter {

    private final HandHistoryTable table;

    public TablePopupListener(HandHistoryTable table) {
        this.table = table;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // Platforms differ on whether press or release is the popup trigger, so both handlers
        // check.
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

    private void showPopupMenu(MouseEvent e) {
        final int row = table.rowAtPoint(e.getPoint());
        // A click outside any row shows no menu.
        if (row == -1) {
            return;
        }
        if ((row >= 0) && (row < table.getRowCount())) {
            final ListSelectionModel selectionModel = table.getSelectionModel();
            // Right-clicking a row that is already selected keeps a multi-row selection; otherwise
            // the selection collapses to that row.
            if (!selectionModel.isSelectedIndex(row)) {
                selectionModel.setSelectionInterval(row, row);
            }
        }

        // hasStar is set when any selected record reports isShowdown, and hasUnstar when any does
        // not. Both can be true, and then both entries appear.
        boolean hasStar = false;
        boolean hasUnstar = false;
        boolean isTourney = true;

        for (int modelRow : table.getSelectedRows()) {
            // Selected indices are view indices, so they are converted before reading the model,
            // which is cast to RecentHandsTableModel.
            modelRow = table.convertRowIndexToModel(modelRow);
            final HandRecord2 handRecord = ((RecentHandsTableModel) table.getModel()).getRow(modelRow);
            if (handRecord.isShowdown()) {
                hasStar = true;
            } else {
                hasUnstar = true;
            }
            isTourney = handRecord.isTournament();
        }

        // Example: with three rows selected, the view, replayer, analysis and report entries are
        // present but disabled.
        final boolean isMulti = table.getSelectedRowCount() > 1;
        final JPopupMenu menu = new JPopupMenu();
        menu.add(createMenuItem(ActionRegistry.getAction(ViewHandHistoryTextAction.class), !isMulti));
        menu.add(createMenuItem(ActionRegistry.getAction(ViewInReplayerAction.class), !isMulti));
        // The analysis and report entries depend on a preference and a settings flag, both read
        // each time the menu is built.
        if (Preferences.getBoolean(UserDefaults.AI_ANALYSIS_ENABLED)) {
            menu.add(createMenuItem(ActionRegistry.getAction(HandAnalysisAction.class), !isMulti));
        }
        if (AppSettings.SHARKSCOPE_AUTHENTICATED) {
            menu.add(createMenuItem(ActionRegistry.getAction(ReportHandAction.class), !isMulti));
        }
        // These entries wrap the actions directly, so their enabled state comes from the action
        // itself.
        menu.add(new JMenuItem(ActionRegistry.getAction(CopyRawHandHistoryAction.class)));
        menu.add(new JMenuItem(ActionRegistry.getAction(RecordHandAction.class)));

        if (!isTourney) {
            menu.add(new JMenuItem(ActionRegistry.getAction(DeleteHandAction.class)));
        }
        if (hasUnstar) {
            menu.add(new JMenuItem(ActionRegistry.getAction(StarSelectedHandsAction.class)));
        }
        if (hasStar) {
            menu.add(new JMenuItem(ActionRegistry.getAction(UnstarSelectedHandsAction.class)));
        }
        WindowUtils.applyMenuFont(menu, Fonts.getDefaultFont());
        menu.show(e.getComponent(), e.getX(), e.getY());
    }

    @NotNull
    private JMenuItem createMenuItem(Action action, boolean enabled) {
        final JMenuItem result = new JMenuItem(action);
        result.setEnabled(enabled);
        return result;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // Only a left-button double-click acts; other clicks are ignored.
        if (e.getClickCount() != 2) {
            return;
        }
        if (e.getButton() != MouseEvent.BUTTON1) {
            return;
        }
        table.bindNavigationKeys(false);
    }
}
