/*
 * Help-menu link action for the user guide, with its URL read once at class initialisation from
 * the user_guide_url configuration property.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.AppConfig;
import com.ixmemex.evlador.translations.Translations;

public class UserGuideAction extends UrlAction {

    private static final String userGuideUrl = AppConfig.getProperty("user_guide_url");

    public UserGuideAction() {
        super(Translations.translate("menu.help.pokercopilotuserguide"), userGuideUrl);
    }
}
