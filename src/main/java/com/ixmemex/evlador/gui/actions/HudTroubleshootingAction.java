/*
 * UrlAction whose label is translated and whose target is the hud_troubleshooting_guide_url config
 * property, read once when the class loads.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.AppConfig;
import com.ixmemex.evlador.translations.Translations;

public class HudTroubleshootingAction extends UrlAction {
    private static final String troubleshootingUrl = AppConfig.getProperty("hud_troubleshooting_guide_url");

    public HudTroubleshootingAction() {
        super(Translations.translate("menu.help.hudtroubleshooting"), troubleshootingUrl);
    }

}
