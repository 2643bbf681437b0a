/*
 * Link action whose address is the "some_fb_link" property from AppConfig.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.AppConfig;
import com.ixmemex.evlador.translations.Messages2;

public class FacebookLinkAction extends UrlAction {

    /**
     * Read once when the class is loaded, so later changes to the property do not reach this
     * action.
     */
    private final static String facebookUrl = AppConfig.getProperty("some_fb_link");

    public FacebookLinkAction() {
        super(Messages2.getMessage("menu.help.some.fb.link"), facebookUrl);
    }
}
