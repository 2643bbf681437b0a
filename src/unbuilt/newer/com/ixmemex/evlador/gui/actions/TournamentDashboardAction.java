/*
 * Opens the tournament dials, preferring the window DashboardPage2 returns for the current filter
 * and falling back to the DialsWindow singleton.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.gui.dials.DialsWindow;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.web.DashboardPage2;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class TournamentDashboardAction extends AbstractAction {
    public TournamentDashboardAction() {
        super(Translations.translate("menu.view.tournament.dashboard"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // restoreAndShow returns false for a null frame, and that is when DialsWindow is shown
        // instead; the filter passed in may itself be null.
        if (MainFrameUtils.restoreAndShow(DashboardPage2.tournamentDials(MainFrameUtils.getFilter()))) {
            return;
        }
        DialsWindow.getInstance().showWindow();
    }
}
