/*
 * Creates the Help > Support menu action, with a translated label and a URL read from
 * configuration.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.AppConfig;
import com.ixmemex.evlador.translations.Translations;

/**
 * Help > Support: opens the troubleshooter pages of the product site.
 */
public class SupportAction extends UrlAction {
    /**
     * Static, so the troubleshooter_url property is read once, when the class loads.
     */
    private static final String supportUrl = AppConfig.getProperty("troubleshooter_url");

    public SupportAction() {
        super(Translations.translate("menu.help.support"), supportUrl);
    }
}
