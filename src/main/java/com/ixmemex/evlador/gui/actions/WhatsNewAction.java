/*
 * Help-menu link action for the change log, with its URL taken from the change_log configuration
 * property when the class is initialised.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.AppConfig;
import com.ixmemex.evlador.translations.Translations;

public class WhatsNewAction extends UrlAction {

    private static final String changeLogUrl = AppConfig.getProperty("change_log");

    public WhatsNewAction() {
        super(Translations.translate("menu.help.whatsnew"), changeLogUrl);
    }
}
