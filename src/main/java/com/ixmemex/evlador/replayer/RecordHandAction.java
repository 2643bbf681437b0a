/*
 * A Swing action that records the hand currently loaded in a replayer panel. It disables itself,
 * then passes the hand to HandRecorder with a callback that re-enables it on the event dispatch
 * thread.
 */
package com.ixmemex.evlador.replayer;

import com.evlador.parser.model.Hand;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

import com.ixmemex.evlador.translations.Translations;

public class RecordHandAction extends AbstractAction {
    private final HandReplayerPanel replayer;

    public RecordHandAction(HandReplayerPanel replayer) {
        super(Translations.translate("handreplayer.record"));
        this.replayer = Objects.requireNonNull(replayer);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Hand hand = replayer.getModel().getHand();
        // Disabled until the recorder's callback runs, so another click cannot start a second
        // recording meanwhile.
        setEnabled(false);
        HandRecorder.recordHand(hand, () -> SwingUtilities.invokeLater(() -> setEnabled(true)));
    }
}
