/*
 * Turns a selection in the recent hands table into a starred flag on those hands. actionPerformed
 * reads the selected ids, marks the table at once so the star shows without waiting, then passes
 * the ids to setStarred. setStarred writes the flag on the database task service and afterwards
 * refreshes the selected screen on the event thread.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.database.HandQueries;
import com.ixmemex.evlador.gui.tables.RecentHandsTable;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.services.DatabaseTaskService;
import com.ixmemex.evlador.translations.Translations;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Stars the hands selected in the hands table. It starts disabled until a selection enables it.
 */
public class HandStarring extends TableSelectionAction {

    public HandStarring() {
        super(Translations.getString("action.starselectedhands"));
        setEnabled(false);
    }

    /**
     * Marks the table first, then persists the change for the same ids.
     */
    @Override
    public synchronized void actionPerformed(ActionEvent actionEvent) {
        RecentHandsTable table = getSelectedTable();
        // No hands table is selected, so there is nothing to star.
        if (table == null) {
            return;
        }
        final List<Integer> handIds = table.getSelectedHandIds();
        table.setStarredForSelected(true);
        setStarred(handIds, true);
    }

    /**
     * Writes the starred flag of the hands in the background, then refreshes the selected screen.
     */
    public static void setStarred(List<Integer> handIds, boolean starred) {
        // Copied into a new primitive array on the calling thread, so the background task never
        // reads the caller's list.
        final int[] ids = handIds.stream().mapToInt(Integer::intValue).toArray();
        DatabaseTaskService.getInstance().submitRunnable(() -> {
            HandQueries.updateStarred(starred, ids);
            // The refresh touches Swing components, so it is posted back to the event dispatch
            // thread once the update has run.
            SwingUtilities.invokeLater(() -> Launcher.getInstance().getMainFrameController().refreshSelectedScreen());
        }, DatabaseTaskPriority.MEDIUM);
    }
}
