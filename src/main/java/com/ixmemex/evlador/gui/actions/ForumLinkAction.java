/*
 * UrlAction whose target is the forum_link config property, read once when the class loads.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.AppConfig;
import com.ixmemex.evlador.translations.Translations;

public class ForumLinkAction extends UrlAction {
    private static final String forumUrl = AppConfig.getProperty("forum_link");

    public ForumLinkAction() {
        super(Translations.translate("menu.help.evlador.forum.link"), forumUrl);
    }
}
