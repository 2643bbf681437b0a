package com.ixmemex.evlador;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class PlayersSummaryClosure7 extends AbstractAction {
    final PlayersSummaryTableMouseListener mouseListener;

    PlayersSummaryClosure7(PlayersSummaryTableMouseListener listener, String name) {
        super(name);
        mouseListener = listener;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        mouseListener.summary.openSelectedPlayers();
    }
}
