/*
 * Looks up the correction record for one hand by network, hand number and player screen name, and
 * lets the user edit it in a hand editor dialog centred on the main frame. The constructor builds
 * the dialog and then calls load. save writes the edited take, rake and description into the
 * loaded record and stores it, so it does nothing until load has found a hand.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.database.HandQueries;
import com.ixmemex.evlador.database.RingGameHandVO;
import com.ixmemex.evlador.gui.dialogs.HandEditorDialog;
import com.evlador.parser.model.PokerNetwork;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class ChartController {

    private final HandEditorDialog dialog;
    private ChartSettings chartSettings;
    private RingGameHandVO handOfInterest = null;
    private boolean chartWaiting = false;

    public ChartController(PokerNetwork pokerNetwork, long handNumber, String heroScreenName) {
        JFrame parent = Launcher.getInstance().getMainFrame();
        dialog = new HandEditorDialog();
        dialog.pack();
        dialog.setLocationRelativeTo(parent);

        load(pokerNetwork, handNumber, heroScreenName);
    }

    public void load(PokerNetwork pokerNetwork, long handNumber, String heroScreenName) {
        // A null result leaves the dialog unchanged and turns later save calls into no-ops until a
        // later load finds a hand.
        handOfInterest = HandQueries.findPlayerHandCorrection(pokerNetwork, handNumber, heroScreenName);
        if (handOfInterest != null) {
            // The dialog update is queued on the Swing event thread, because load may be called
            // from another thread.
            SwingUtilities.invokeLater(() -> dialog.setHand(handOfInterest));
        }
    }

    public void save(long takeInCentsCorrected, long rakePaidCorrected, String description) {
        if (handOfInterest != null) {
            handOfInterest.setTakeInCentsCorrected(takeInCentsCorrected);
            handOfInterest.setRakePaidCorrected(rakePaidCorrected);
            handOfInterest.setDescription(description);
            HandQueries.correctRingGameHand(handOfInterest);
        }
    }
}
