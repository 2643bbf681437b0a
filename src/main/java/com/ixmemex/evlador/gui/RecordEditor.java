/*
 * Looks up one ring-game hand by network, game number and table stakes, shows it in an edit
 * dialog, and writes corrected take, rake and comments back through the repository.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.database.customformulas.AnalysisRepository;
import com.ixmemex.evlador.gui.dialogs.HandEditDialog;
import com.ixmemex.evlador.model.HandRecord3;
import com.ixmemex.evlador.model.ringgame.RingGameHand;
import com.evlador.parser.model.PokerNetwork;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class RecordEditor {

    private final HandEditDialog editorDialog;
    private HandRecord3 summary;
    private RingGameHand hand = null;
    private boolean modified = false;


    public RecordEditor(PokerNetwork pokerNetwork, long gameNumber, String tableStakes) {
        JFrame mainFrame = Launcher.getInstance().getMainFrame();

        editorDialog = new HandEditDialog();
        editorDialog.pack();
        editorDialog.setLocationRelativeTo(mainFrame);

        // The dialog is built and positioned first, so that load can hand the found hand to it.
        load(pokerNetwork, gameNumber, tableStakes);
    }

    public void load(PokerNetwork pokerNetwork, long gameNumber, String tableStakes) {
        // Replaces any earlier hand. When nothing matches, hand becomes null, the dialog is left
        // as it was, and later save calls do nothing.
        hand = AnalysisRepository.findHand(pokerNetwork, gameNumber, tableStakes);
        if (hand != null) {
            // The lookup runs on the calling thread; only showing the hand is moved to the event
            // thread.
            SwingUtilities.invokeLater(() -> {
                editorDialog.showHand(hand);
            });
        }
    }

    /**
     * Take and rake go into the corrected fields rather than the originals, and the hand is
     * persisted in a single repository call after all three setters.
     */
    public void save(long taken, long rake, String comments) {
        if (hand != null) {
            hand.setTakeInCentsCorrected(taken);
            hand.setRakePaidCorrected(rake);
            hand.setDescription(comments);
            AnalysisRepository.saveHand(hand);
        }
    }
}
