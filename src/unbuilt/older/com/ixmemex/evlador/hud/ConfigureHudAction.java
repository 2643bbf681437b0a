/*
 * Swing action with no name, the config icon and a translated short description, which Swing
 * buttons show as the tooltip.
 */
package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.Images;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

 class ConfigureHudAction extends AbstractAction {

    public ConfigureHudAction() {
        super(null, Images.CONFIG_ICON);
        putValue(SHORT_DESCRIPTION, Messages2.getMessage("hud.configurehud"));
    }

    public void actionPerformed(ActionEvent e) {

    }
}
