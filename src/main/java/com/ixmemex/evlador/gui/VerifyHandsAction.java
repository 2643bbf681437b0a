/*
 * Verifies the hands selected in the current recent-hands table on a separate, named thread. The
 * verified and failed counts are then shown in a dialog on the event thread.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.gui.tables.RecentHandsTable;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.verification.HandVerifier;
import com.evlador.parser.logger.Log;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.SwingUtilities;

public class VerifyHandsAction extends TableSelectionAction {

    public VerifyHandsAction() {
        super(Translations.getString("action.verify.hands"));
    }

    @Override public void actionPerformed(ActionEvent actionEvent) {
        final RecentHandsTable table = getSelectedTable();
        if (table == null) {
            return;
        }
        final List<Integer> handIds = table.getSelectedHandIds();
        // A null or empty selection starts no thread.
        if (handIds != null && !handIds.isEmpty()) {
            verifyHands(Launcher.getInstance().getMainFrame(), handIds);
        }
    }

    /**
     * Public and static, so other code can verify a list of hand ids with its own parent window.
     * Each call starts a new thread that blocks on the verifier's future.
     */
    public static void verifyHands(final Window window, final List<Integer> handIds) {
        Thread thread = new Thread(() -> {
            try {
                final HandVerifier.Result result = HandVerifier.getInstance().verify(handIds).get();
                // The dialog is built on the event thread because Swing components must not be
                // touched from the worker thread.
                SwingUtilities.invokeLater(() -> {
                    MessageDialogs.showWarning(window,
                            Translations.getString("action.verify.hands.result", result.verifiedCount, result.failedCount),
                            Translations.getString("action.verify.hands"),
                            Translations.getString("button.ok")
                    );
                });
            } catch (Exception ex) {
                // Any failure, including an interrupt while waiting, is only logged, and the user
                // sees no dialog.
                Log.error("Verify hands failed: " + ex.getMessage());
            }
        }, "VerifyHandsAction");
        thread.start();
    }
}
