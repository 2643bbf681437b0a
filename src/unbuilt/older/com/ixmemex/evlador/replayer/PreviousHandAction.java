/*
 * Swing action that sends NavigationEvent.PREVIOUS to the HandReplayerPanel it was built with; it
 * sets only a translated tooltip, with no name or icon.
 */
package com.ixmemex.evlador.replayer;

import com.ixmemex.evlador.gui.NavigationEvent;
import com.ixmemex.evlador.translations.Messages2;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class PreviousHandAction extends AbstractAction {

    private final HandReplayerPanel navigator;

    public PreviousHandAction(HandReplayerPanel navigator) {
        this.navigator = navigator;
        putValue(Action.SHORT_DESCRIPTION, Messages2.getMessage("handreplayer.previoushand.tooltip"));
    }
    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        navigator.onNavigation(NavigationEvent.PREVIOUS);
    }

}
