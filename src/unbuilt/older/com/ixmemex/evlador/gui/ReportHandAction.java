/*
 * A table action that opens a HandReportDialog filled with the history text of the single selected
 * hand. It does nothing when there is no table, when the selection is not exactly one hand, or
 * when the hand loads as null.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.gui.forms.HandReportDialog;
import com.ixmemex.evlador.gui.tables.HandHistoryTable;
import com.ixmemex.evlador.replayer.HandLoader;
import com.ixmemex.evlador.translations.Messages2;
import com.evlador.parser.model.Hand;

import java.awt.event.ActionEvent;
import java.util.List;

public class ReportHandAction extends TableAction {
    public ReportHandAction() {
        super(Messages2.getMessage("action.report.hand"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        final HandHistoryTable table = getTable();
        if (table == null) {
            return;
        }
        final List<Integer> handIds = table.getSelectedHandIds();

        if (handIds != null && handIds.size() == 1) {
            final Hand hand = HandLoader.loadHand(handIds.get(0));
            if (hand != null) {
                final String handHistoryText = hand.getHandHistoryText();

                final HandReportDialog handReportDialog = new HandReportDialog();
                // Passing null centers the dialog on the screen rather than over a window.
                handReportDialog.setLocationRelativeTo(null);

                handReportDialog.setHandText(handHistoryText);
                handReportDialog.setVisible(true);
            }
        }
    }
}
