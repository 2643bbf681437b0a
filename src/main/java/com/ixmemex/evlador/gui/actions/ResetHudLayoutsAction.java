/*
 * Deletes all HUD layouts through HudLayout.deleteAllLayouts as soon as the action fires, then
 * tells the user in a warning dialog.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.gui.MessageDialogs;
import com.ixmemex.evlador.hud.HudLayout;
import com.ixmemex.evlador.translations.Translations;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ResetHudLayoutsAction extends AbstractAction {

    public ResetHudLayoutsAction() {
        super(Translations.translate("menu.hud.resethudlayouts"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // No confirmation is asked; the layouts are already deleted when the dialog appears.
        HudLayout.deleteAllLayouts();
        MessageDialogs.showWarning(Launcher.getInstance().getMainFrame(),
                Translations.translate("menu.hud.hudlayoutsreset"),
                Translations.translate("menu.hud.hudlayoutsresetdetailed"),
                Translations.translate("button.ok"));
    }

}
