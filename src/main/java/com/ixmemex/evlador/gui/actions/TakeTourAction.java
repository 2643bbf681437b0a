/*
 * Restarts the guided tour: it clears the tour-done flag in TipManager, then posts a
 * HandsUpdatedEvent for "home" on the application event bus.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.event.AppEventBus;
import com.ixmemex.evlador.event.HandsUpdatedEvent;
import com.ixmemex.evlador.tips.TipManager;
import com.ixmemex.evlador.translations.Translations;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class TakeTourAction extends AbstractAction {

    public TakeTourAction() {
        super(Translations.translate("menu.help.taketour"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The flag is cleared before the event is posted, so listeners reacting to the event see
        // the tour as not yet done.
        TipManager.setTourDone(false);
        AppEventBus.getInstance().post(new HandsUpdatedEvent("home"));
    }
}
