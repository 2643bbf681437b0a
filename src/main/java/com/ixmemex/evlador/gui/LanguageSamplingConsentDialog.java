package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.event.SettingsLoadedEvent;
import com.ixmemex.evlador.loader.language.LanguageSample;
import com.ixmemex.evlador.loader.language.LanguageSampling;
import com.ixmemex.evlador.translations.Translations;

import java.awt.Component;

/**
 * The consent prompt for language sampling.
 */
public final class LanguageSamplingConsentDialog {

    private final LanguageSample info;

    public LanguageSamplingConsentDialog(SettingsLoadedEvent event) {
        this.info = event.getSettings();
    }

    /** The prompt's message, naming the detected language and its tag when the language is known. */
    public String getMessage() {
        // When the language is unknown, only its name is passed, to a different message key.
        return info.isKnown()
                ? Translations.translate("languagesampling.consent.message", info.languageName(), info.languageTag())
                : Translations.translate("languagesampling.consent.message.unknownlanguage", info.languageName());
    }

    /** Asks the user, anchored near {@code anchor}, and stores the answer as the consent. */
    public void showDialog(java.awt.Component anchor) {
        // The answer is stored at once, whichever way the user chooses.
        boolean allow = MessageDialogs.confirmQuestion(
                anchor,
                getMessage(),
                Translations.translate("languagesampling.consent.submessage"),
                Translations.translate("languagesampling.consent.send"),
                Translations.translate("languagesampling.consent.dontsend"));
        LanguageSampling.setConsent(allow);
    }
}
