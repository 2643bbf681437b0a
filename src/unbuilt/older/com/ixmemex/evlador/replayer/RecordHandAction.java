/*
 * Button action that takes the current hand summary from the replayer panel and passes it to
 * HandRecorder, keeping itself disabled until the recorder's callback fires.
 */
package com.ixmemex.evlador.replayer;

import com.ixmemex.evlador.translations.Messages2;
import com.evlador.parser.model.Hand;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

public class RecordHandAction extends AbstractAction {

    private final ReplayerPanel model;

    public RecordHandAction(final ReplayerPanel model) {
        super(Messages2.getMessage("handreplayer.record"));
        this.model = Objects.requireNonNull(model);
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        final Hand hand = model.getState().getSummary();
        this.setEnabled(false);
        // invokeLater moves the re-enabling onto the Swing event thread, whichever thread runs the
        // callback.
        HandRecorder.recordHand(hand, () -> SwingUtilities.invokeLater(() -> this.setEnabled(true)));
    }

}
