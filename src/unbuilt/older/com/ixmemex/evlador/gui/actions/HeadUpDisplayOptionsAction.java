/*
 * Opens the general preferences from the HUD menu by calling the preferences action's static
 * helper, so both menu entries show the same page.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.translations.Messages2;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class HeadUpDisplayOptionsAction extends AbstractAction {

    public HeadUpDisplayOptionsAction() {
        super(Messages2.getMessage("menu.hud.headupdisplayoptions"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        PreferencesAction.showGeneralPreferences();
    }

}
