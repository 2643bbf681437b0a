/*
 * Enumerates HUD states, each pairing a translated status message with a flag saying whether the
 * HUD is disabled in that state; only the last four set it.
 */
package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.translations.Messages2;

public enum HUDState {

    /**
     * Each message is looked up once, when the enum class initialises, so getMessage returns that
     * stored text rather than a fresh lookup.
     */
    NO_DATA(Messages2.getMessage("hudstate.nohuddata"), false),
    DISPLAYING_DATA(Messages2.getMessage("hudstate.active"), false),
    PREFERRED_SEAT_NOT_SET(Messages2.getMessage("hudstate.preferredseatforthistablesizenotset"), false),
    NO_ACCESS(Messages2.getMessage("hudstate.noaccess"), false),
    DISABLED_FAST_FOLD(Messages2.getMessage("hudstate.disabled"), true),
    DISABLED_UNSUPPORTED_GAME_TYPE(Messages2.getMessage("hudstate.unsupportedgametype"), true),
    DISABLED_PARTYPOKER_CASH_GAMES(Messages2.getMessage("hudstate.notavailableforpartypokercash"), true),
    DISABLED_BY_USER(Messages2.getMessage("hudstate.disabledbyuser"), true);

    private final String message;
    private final boolean disabled;

    HUDState(String message, boolean disabled) {
        this.message = message;
        this.disabled = disabled;
    }

    public String getMessage() {
        return message;
    }

    public boolean isDisabled() {
        return disabled;
    }
}
