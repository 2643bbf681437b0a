package com.ixmemex.evlador;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class PlayersSummaryClosure7 extends AbstractAction {
    final PlayersSummaryClosure6 mouseListener;

    PlayersSummaryClosure7(PlayersSummaryClosure6 listener, String name) {
        super(name);
        mouseListener = listener;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        mouseListener.summary.openSelectedPlayers();
    }
}
