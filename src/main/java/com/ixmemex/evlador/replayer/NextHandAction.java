/*
 * Swing action with a translated tooltip that forwards each trigger to the controller as a NEXT
 * navigation event.
 */
package com.ixmemex.evlador.replayer;

import static com.ixmemex.evlador.translations.Translations.translate;

import com.ixmemex.evlador.gui.NavigationEvent;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Navigate to the next hand
 */
public class NextHandAction extends AbstractAction {
    private final HandReplayerController navigator;

    public NextHandAction(HandReplayerController navigator) {
        this.navigator = navigator;
        putValue(SHORT_DESCRIPTION, translate("handreplayer.nexthand.tooltip"));
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        navigator.onNavigation(NavigationEvent.NEXT);
    }

}
