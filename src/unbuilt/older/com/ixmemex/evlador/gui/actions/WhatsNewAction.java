/*
 * Help menu entry that opens the change log address, read once from the application configuration
 * when the class loads.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.AppConfig;
import com.ixmemex.evlador.translations.Messages2;

public class WhatsNewAction extends UrlAction {

    private static final String changeLogUrl = AppConfig.getProperty("change_log");

    public WhatsNewAction() {
        super(Messages2.getMessage("menu.help.whatsnew"), changeLogUrl);
    }

}
