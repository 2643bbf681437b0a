/*
 * Toolbar action that pins or unpins the popup through the controller and saves the new choice in
 * Preferences.
 */
package com.ixmemex.evlador.hud.popup;

import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.Images;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class PinPopupAction extends AbstractAction {

    private final HudPopupFrameController controller;

    public PinPopupAction(HudPopupFrameController controller) {
        this.controller = controller;
        putValue(SMALL_ICON, Images.loadIcon("pin_white.png"));
        updateDescription();
    }

    /**
     * The tooltip names what the next click will do: restoring popup mode when pinned, keeping the
     * window open otherwise.
     */
    private void updateDescription() {
        putValue(SHORT_DESCRIPTION,
                controller.isStaysOpen() ? Messages2.getMessage("hud.popup.restorepopupmode") :
                        Messages2.getMessage("hud.popup.keepwindowopen"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The font panel is closed first so its glass pane is restored on the frame that is about
        // to be hidden.
        controller.hideFontSizePanel();
        controller.setStaysOpen(!controller.isStaysOpen());
        updateDescription();
        Preferences.setBoolean(UserDefaults.HUD_POPUP_STAYS_OPEN, controller.isStaysOpen());
    }
}
