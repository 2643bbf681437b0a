/*
 * Clears the HUD layout cache without asking for confirmation, then tells the user in an info
 * dialog over the main frame that the layouts were reset.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.gui.DialogUtils;
import com.ixmemex.evlador.hud.HudLayout;
import com.ixmemex.evlador.translations.Messages2;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ResetHudLayoutsAction extends AbstractAction {

    public ResetHudLayoutsAction() {
        super(Messages2.getMessage("menu.hud.resethudlayouts"));
    }

    public void actionPerformed(ActionEvent event) {
        // The cache is cleared before the dialog opens, so the reset has already happened when the
        // message appears.
        HudLayout.clearCache();
        DialogUtils.showInfoDialog(Launcher.getInstance().getMainFrame(),
                Messages2.getMessage("menu.hud.hudlayoutsreset"),
                Messages2.getMessage("menu.hud.hudlayoutsresetdetailed"),
                Messages2.getMessage("button.ok"));
    }
}
