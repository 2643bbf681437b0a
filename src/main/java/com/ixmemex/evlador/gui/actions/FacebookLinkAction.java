/*
 * Help-menu link action whose URL is read once, when the class is initialised, from the
 * some_fb_link configuration property and then handed to UrlAction.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.AppConfig;
import com.ixmemex.evlador.translations.Translations;

public class FacebookLinkAction extends UrlAction {

    private static final String feedbackUrl = AppConfig.getProperty("some_fb_link");

    public FacebookLinkAction() {
        super(Translations.translate("menu.help.some.fb.link"), feedbackUrl);
    }
}
