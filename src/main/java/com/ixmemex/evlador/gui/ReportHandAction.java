/*
 * Opens a dialog showing the hand-history text of one selected hand. The action only runs when
 * exactly one hand id is selected. The static reportHand loads the hand by id and reports load
 * failures in an error dialog owned by the given window.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.gui.forms.HandHistoryDialog;
import com.ixmemex.evlador.gui.tables.RecentHandsTable;
import com.ixmemex.evlador.replayer.HandLoader;
import com.ixmemex.evlador.translations.Translations;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.Hand;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.List;

public class ReportHandAction extends TableSelectionAction {

    public ReportHandAction() {
        super(Translations.translate("action.report.hand"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        final RecentHandsTable table = getSelectedTable();
        if (table == null) {
            return;
        }

        final List<Integer> handIds = table.getSelectedHandIds();
        // A selection of more than one hand, or none, does nothing.
        if (handIds == null || handIds.size() != 1) {
            return;
        }

        reportHand(Launcher.getInstance().getMainFrame(), handIds.get(0));
    }

    /**
     * Static so other code can report a hand by id without going through a table.
     */
    public static void reportHand(final Window ownerWindow, final int handId) {
        final Hand hand;
        try {
            hand = HandLoader.loadHand(handId);
        } catch (Exception e1) {
            Log.error("Recorder: Unable to load hand for handid " + handId, e1);
            final String title = "Unable to report hand, error: " + e1.getMessage();
            MessageDialogs.showError(ownerWindow, title, "Hand could not be loaded from database", Translations.translate("button.ok"));
            return;
        }
        // A null result from the loader is ignored without a message.
        if (hand == null) {
            return;
        }
        
        final HandHistoryDialog dialog = new HandHistoryDialog();
        // Centred on the screen; ownerWindow is used only as the parent of the error dialog.
        dialog.setLocationRelativeTo(null);
        dialog.setHandHistoryText(hand.getHandHistoryText());
        dialog.setVisible(true);
    }
}
