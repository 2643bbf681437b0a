/*
 * Help-menu link action that passes a fixed feedback URL constant and a translated label to
 * UrlAction.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.translations.Translations;

public class SuggestImprovementAction extends UrlAction {

    private static final String feedbackUrl = "http://feedback.example/";

    public SuggestImprovementAction() {
        super(Translations.translate("menu.help.suggestanimprovement"), feedbackUrl);
    }
}
