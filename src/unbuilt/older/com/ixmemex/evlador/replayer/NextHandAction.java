/*
 * Swing action that carries a localized tooltip and, when fired, sends a NEXT navigation event to
 * its HandReplayerPanel.
 */
package com.ixmemex.evlador.replayer;

import com.ixmemex.evlador.gui.NavigationEvent;
import com.ixmemex.evlador.translations.Messages2;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class NextHandAction extends AbstractAction {

    private final HandReplayerPanel controller;

    public NextHandAction(HandReplayerPanel controller) {
        this.controller = controller;
        String tooltip = Messages2.getMessage("handreplayer.nexthand.tooltip");
        // SHORT_DESCRIPTION is the Action key that buttons built from this action use as their
        // tooltip.
        putValue(SHORT_DESCRIPTION, tooltip);
    }

    public void actionPerformed(ActionEvent evt) {
        controller.onNavigation(NavigationEvent.NEXT);
    }
}
