/*
 * Help-menu link action whose URL is read once, when the class is initialised, from the
 * some_twitter_link configuration property.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.AppConfig;
import com.ixmemex.evlador.translations.Translations;

public class TwitterLinkAction extends UrlAction {

    private static final String twitterUrl = AppConfig.getProperty("some_twitter_link");

    public TwitterLinkAction() {
        super(Translations.translate("menu.help.some.twitter.link"), twitterUrl);
    }
}
