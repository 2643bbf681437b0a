/*
 * Link action whose address is the "some_twitter_link" property from AppConfig, read once when the
 * class is loaded.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.AppConfig;
import com.ixmemex.evlador.translations.Messages2;

public class TwitterLinkAction extends UrlAction {

    private final static String twitterUrl = AppConfig.getProperty("some_twitter_link");

    public TwitterLinkAction() {
        super(Messages2.getMessage("menu.help.some.twitter.link"), twitterUrl);
    }
}
