/*
 * Link action with a feedback address fixed in code, unlike the link actions that read their
 * address from AppConfig.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.translations.Messages2;

public class SuggestImprovementAction extends UrlAction {

    /**
     * A change here needs a rebuild, since no configuration is consulted.
     */
    private final static String feedbackUrl = "http://feedback.vendor.example/";

    public SuggestImprovementAction() {
        super(Messages2.getMessage("menu.help.suggestanimprovement"), feedbackUrl);
    }
}
