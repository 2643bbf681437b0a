/*
 * Swing action that shows only the configuration icon, with no text, and a translated tooltip from
 * the hud.configurehud key.
 */
package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.Icons;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ConfigureHudAction extends AbstractAction {
    public ConfigureHudAction() {
        super(null, Icons.configIcon);
        putValue(SHORT_DESCRIPTION, Translations.get("hud.configurehud"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
    }
}
