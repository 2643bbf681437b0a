/*
 * A popup-menu action that asks the players summary, reached through the mouse listener, to open
 * the players currently selected in its table.
 */
package com.ixmemex.evlador;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class PlayersSummaryLinkAction extends AbstractAction {
    final PlayersSummaryTableMouseListener mouseListener;

    PlayersSummaryLinkAction(PlayersSummaryTableMouseListener listener, String name) {
        super(name);
        mouseListener = listener;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Acts on the table selection at click time; showPopupMenu adjusts that selection before
        // the menu appears.
        mouseListener.summary.openSelectedPlayers();
    }
}
