/*
 * Menu action that brings up the shared RingGamesDashboard instance each time it fires; no
 * dashboard state is kept in the action.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.gui.dials.RingGamesDashboard;
import com.ixmemex.evlador.translations.Messages2;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class RingGamesDashboardAction extends AbstractAction {

    public RingGamesDashboardAction() {
        super(Messages2.getMessage("menu.view.ring.games.dashboard"));
    }

    public void actionPerformed(ActionEvent e) {
        RingGamesDashboard.getInstance().show();
    }
}
