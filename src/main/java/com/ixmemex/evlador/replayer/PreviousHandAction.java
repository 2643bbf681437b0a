/*
 * Swing action that shows a translated tooltip and, when fired, asks the hand replayer controller
 * to move to the previous hand by sending NavigationEvent.PREVIOUS.
 */
package com.ixmemex.evlador.replayer;

import com.ixmemex.evlador.gui.NavigationEvent;
import com.ixmemex.evlador.translations.Translations;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class PreviousHandAction extends AbstractAction {
    private final HandReplayerController navigator;

    public PreviousHandAction(HandReplayerController navigator) {
        this.navigator = navigator;
        this.putValue(Action.SHORT_DESCRIPTION, Translations.getString("handreplayer.previoushand.tooltip"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        navigator.onNavigation(NavigationEvent.PREVIOUS);
    }
}
