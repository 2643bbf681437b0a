/*
 * Pin action that flips the owner's stay-open mode. It hides the font-size panel first, updates
 * the tooltip to describe what the next click will do, and saves the new mode in preferences. The
 * tooltip is read from the owner at construction, so it matches the mode the owner starts in.
 */
package com.ixmemex.evlador.hud.popup;

import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.Icons;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class KeepOpenAction extends AbstractAction {
    private final HudPopupFrameController owner;

    public KeepOpenAction(HudPopupFrameController popupOwner) {
        owner = popupOwner;
        putValue(Action.SMALL_ICON, Icons.createIcon("pin_white.png"));
        updateTooltip();
    }

    private void updateTooltip() {
        if (owner.isStaysOpen()) {
            putValue(Action.SHORT_DESCRIPTION, Translations.get("hud.popup.restorepopupmode"));
        } else {
            putValue(Action.SHORT_DESCRIPTION, Translations.get("hud.popup.keepwindowopen"));
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.hideFontSizePanel();
        owner.setStaysOpen(!owner.isStaysOpen());
        // This must run after the toggle, because updateTooltip reads the new mode back from the
        // owner.
        updateTooltip();
        Preferences.setBoolean(UserDefaults.HUD_POPUP_STAYS_OPEN, owner.isStaysOpen());
    }
}
