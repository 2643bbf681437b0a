/*
 * Opens the ring games dashboard. It tries the DashboardPage2 ring game dials view for the current
 * filter first and falls back to the RingGamesDialogs window.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.gui.dials.RingGamesDialogs;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.web.DashboardPage2;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class RingGamesDashboardAction extends AbstractAction {

    public RingGamesDashboardAction() {
        super(Translations.translate("menu.view.ring.games.dashboard"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // When restoreAndShow returns true, the dials view has handled the request and the
        // fallback is skipped.
        if (MainFrameUtils.restoreAndShow(DashboardPage2.ringGameDials(MainFrameUtils.getFilter()))) {
            return;
        }
        RingGamesDialogs.getInstance().show();
    }

}
