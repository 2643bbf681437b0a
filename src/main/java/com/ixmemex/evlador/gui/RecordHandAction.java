/*
 * A menu action that records the selected hands in the recent-hands table. Its label changes with
 * the size of the selection. A single hand is loaded and recorded directly, while several are
 * passed to HandsRecordingLauncher along with a fixed output file name.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.gui.tables.RecentHandsTable;
import com.ixmemex.evlador.replayer.HandLoader;
import com.ixmemex.evlador.replayer.HandRecorder;
import com.ixmemex.evlador.replayer.HandsRecordingLauncher;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.Hand;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.Action;
import javax.swing.JFrame;

import org.jetbrains.annotations.NotNull;

public class RecordHandAction extends TableSelectionAction {

    public RecordHandAction() {
        // The real name is set after super because buildName needs the selected table; the action
        // starts disabled until a bound selection enables it.
        super("");
        updateName();
        setEnabled(false);
    }
    
    private void updateName() {
        putValue(Action.NAME, buildName());
    }
    
    @NotNull
    private String buildName() {
        final RecentHandsTable table = getSelectedTable();
        String result;
        // With no table, or one selected row or none, the plain label is used; with three rows the
        // label gets the translated hand count for 3 in brackets.
        if (table == null || table.getSelectedRowCount() <= 1) {
            result = Translations.translate("action.recordhandaction");
        } else {
            String handsString = Translations.translate("bottombar.hands", table.getSelectedRowCount());
            result = Translations.translate("action.recordselectedhandsaction") + " (" + handsString + ")";
        }
        return result;
    }

    @Override
    public synchronized void actionPerformed(ActionEvent e) {
        final RecentHandsTable table = getSelectedTable();
        if (table == null) {
            return;
        }

        RecordHandAction.recordHands(Launcher.getInstance().getMainFrame(), table.getSelectedHandIds());
    }

    public static void recordHands(final JFrame mainFrame, final List<Integer> selectedHandIds) {

        // A null or empty id list does nothing and shows no message.
        if (selectedHandIds == null || selectedHandIds.isEmpty()) {
            return;
        }

        if (selectedHandIds.size() == 1) {
            final int handId = selectedHandIds.get(0);
            try {
                final Hand hand = HandLoader.loadHand(handId);
                // Passes an empty callback, so nothing runs when recording finishes.
                HandRecorder.recordHand(hand, () -> {});
            } catch (Exception e2) {
                Log.error("Recorder: Unable to load hand for handid " + handId, e2);
                MessageDialogs.showError(mainFrame, "Unable to record hand", "Hand could not be loaded from database", Translations.translate("button.ok"));
            }
        } else {
            HandsRecordingLauncher.recordHands(mainFrame, getReplayFileName(), selectedHandIds);
        }
    }

    @NotNull
    private static String getReplayFileName() {
        // Every multi-hand recording uses this same file name.
        return AppConstants.FILE_NAME_PREFIX + "_replay.mov";
    }

    @Override
    public void bindSelection(final RecentHandsTable table) {
        // The base class adds a listener that toggles enabled state, and this adds a second one
        // that relabels; both ignore events where the selection is still adjusting.
        super.bindSelection(table);
        table.getSelectionModel().addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting()) {
                updateName();
            }
        });
    }

}
