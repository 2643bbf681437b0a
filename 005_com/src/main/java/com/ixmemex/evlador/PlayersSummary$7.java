package com.ixmemex.evlador;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class PlayersSummary$7 extends AbstractAction {
    final PlayersSummaryClosure6 mouseListener;

    PlayersSummary$7(PlayersSummaryClosure6 listener, String name) {
        super(name);
        mouseListener = listener;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        mouseListener.summary.openSelectedPlayers();
    }
}
