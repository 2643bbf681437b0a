/*
 * Link action whose address is the "user_guide_url" property from AppConfig, read once when the
 * class is loaded.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.AppConfig;
import com.ixmemex.evlador.translations.Messages2;

public class UserGuideAction extends UrlAction {

    private static final String userGuideUrl = AppConfig.getProperty("user_guide_url");

    public UserGuideAction() {
        super(Messages2.getMessage("menu.help.pokercopilotuserguide"), userGuideUrl);
    }
}
