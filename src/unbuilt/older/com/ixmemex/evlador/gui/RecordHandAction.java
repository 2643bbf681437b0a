/*
 * A table action that records the selected hands. A single hand is loaded by id and passed to
 * HandRecorder. Any other count goes to MultiHandRecorder with the main frame and a file name
 * built from the product code. The label follows the selection size through a second selection
 * listener added in bindSelectionState. The action starts disabled and shows the single-hand label
 * because no table is set at construction.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.gui.tables.HandHistoryTable;
import com.ixmemex.evlador.replayer.HandLoader;
import com.ixmemex.evlador.replayer.HandRecorder;
import com.ixmemex.evlador.replayer.MultiHandRecorder;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.AppFlags;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.Hand;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.Action;

import org.jetbrains.annotations.NotNull;

public class RecordHandAction extends TableAction {

    public RecordHandAction() {
        // getTable is still null here, so updateName sets the single-hand label.
        super("");
        updateName();
        setEnabled(false);
    }

    private void updateName() {
        putValue(Action.NAME, buildName());
    }

    @NotNull
    private String buildName() {
        final HandHistoryTable table = getTable();
        // Example: with 3 rows selected the label is the selected-hands message followed by the
        // hands message for 3 in parentheses.
        if ((table != null) && (table.getSelectedRowCount() > 1)) {
            final int selectedRowCount = table.getSelectedRowCount();
            final String hands = Messages2.getMessage("bottombar.hands", selectedRowCount);
            return Messages2.getMessage("action.recordselectedhandsaction") + " (" + hands+ ")";
        } else {
            return Messages2.getMessage("action.recordhandaction");
        }
    }

    /**
     * Synchronized, so overlapping invocations on this instance run one after another.
     */
    public synchronized void actionPerformed(ActionEvent e) {
        HandHistoryTable table = getTable();
        if (table == null) {
            return;
        }
        List<Integer> handIds = table.getSelectedHandIds();
        // Any count other than one, including zero, takes the multi-hand branch.
        if (handIds.size() == 1) {
            int handId = handIds.get(0);
            final Hand hand;
            try {
                hand = HandLoader.loadHand(handId);
                // The completion callback passed to the recorder does nothing.
                HandRecorder.recordHand(hand, () -> { });
            } catch (Exception ex) {
                // A failure while loading or recording is logged with the hand id and reported in
                // a warning dialog over the main frame.
                Log.error("Recorder: Unable to load hand for handid " + handId, ex);
                DialogUtils.showWarningDialog(Launcher.getInstance().getMainFrame(),
                        "Unable to record hand",
                        "Hand could not be loaded from database",
                        Messages2.getMessage("button.ok"));
            }
        } else {
            MultiHandRecorder.recordHands(Launcher.getInstance().getMainFrame(),
                                          getReplayFilePath(),
                                          handIds);
        }
    }

    @NotNull
    private static String getReplayFilePath() {
        return AppFlags.PRODUCT_CODE + "_replay.mov";
    }

    @Override
    public void bindSelectionState(HandHistoryTable table) {
        // Calling super first keeps the enable/disable listener; both listeners skip adjusting
        // events.
        super.bindSelectionState(table);
        table.getSelectionModel().addListSelectionListener(e -> {
            if (e.getValueIsAdjusting()) {
                return;
            }
            updateName();
        });
    }
}
