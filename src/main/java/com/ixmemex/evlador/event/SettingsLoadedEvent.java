/*
 * Immutable event carrying a loaded settings object, typed as LanguageSample, to subscribers; the
 * value is stored as given, without a null check.
 */
package com.ixmemex.evlador.event;

import com.ixmemex.evlador.loader.language.LanguageSample;

public final class SettingsLoadedEvent {

    private final LanguageSample settings;

    public SettingsLoadedEvent(LanguageSample settings) {
        this.settings = settings;
    }

    public LanguageSample getSettings() {
        return settings;
    }
}
