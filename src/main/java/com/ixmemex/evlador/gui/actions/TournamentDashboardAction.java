/*
 * Menu action that brings up the shared TournamentDashboard instance each time it fires; no
 * dashboard state is kept in the action.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.gui.dials.TournamentDashboard;
import com.ixmemex.evlador.translations.Messages2;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class TournamentDashboardAction extends AbstractAction {

    public TournamentDashboardAction() {
        super(Messages2.getMessage("menu.view.tournament.dashboard"));
    }

    public void actionPerformed(ActionEvent e) {
        TournamentDashboard.getInstance().show();
    }
}
