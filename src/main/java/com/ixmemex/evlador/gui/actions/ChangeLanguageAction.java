/*
 * Menu action with a fixed English label that goes to the language section of the preferences
 * through PreferencesAction.showLanguage.
 */
package com.ixmemex.evlador.gui.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ChangeLanguageAction extends AbstractAction {
    public ChangeLanguageAction() {
        super("Change Language");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        PreferencesAction.showLanguage();
    }
}
