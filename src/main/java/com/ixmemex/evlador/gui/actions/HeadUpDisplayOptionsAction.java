/*
 * Menu action that opens the HUD section of the preferences via PreferencesAction.showHud, which
 * falls back to the Swing preferences window when the web page is turned off.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.translations.Translations;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class HeadUpDisplayOptionsAction extends AbstractAction {
    public HeadUpDisplayOptionsAction() {
        super(Translations.translate("menu.hud.headupdisplayoptions"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        PreferencesAction.showHud();
    }
}
