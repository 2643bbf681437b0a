/*
 * Turns a free-text game name into a GameType. It lower-cases the name, looks for the hi/lo,
 * pot-limit and no-limit markers, then tests the variants from most to least specific. A name it
 * cannot place, or one whose betting form has no type, ends in a ParserException rather than null.
 */
package com.evlador.parser.parsingsupport;

import com.evlador.parser.model.GameType;
import com.evlador.parser.parsingsupport.exceptions.ParserException;

import java.util.Locale;

/**
 * Reads the game from the way hand histories name it, e.g. "Hold'em No Limit", "No Limit Holdem",
 * "Omaha Hi/Lo Pot Limit", "5 Card Omaha Pot Limit" or "Omaha5 pot limit".
 */
public final class GameTypes {

    private GameTypes() {
    }

    public static GameType find(String name) {
        String text = name.toLowerCase(Locale.ENGLISH);
        boolean hiLo = text.contains("hi/lo") || text.contains("hi-lo") || text.contains("hilo") || text.contains("8 or better");
        boolean potLimit = text.contains("pot limit") || text.contains("pot-limit") || text.contains("potlimit") || text.contains("plo");
        // Pot limit wins over no limit, so a name holding both counts as pot limit; "plo" alone
        // also sets pot limit, so "PLO" gives POT_LIMIT_OMAHA.
        boolean noLimit = !potLimit && (text.contains("no limit") || text.contains("no-limit") || text.contains("nolimit"));
        // Any "cap" in the text, e.g. inside "capped", sets this.
        boolean cap = text.contains("cap");
        GameType gameType = null;
        if (text.contains("courchevel")) {
            gameType = !potLimit ? null : hiLo ? GameType.HI_LO_POT_LIMIT_OMAHA_COURCHEVEL : GameType.POT_LIMIT_OMAHA_COURCHEVEL;
        } else if (text.matches(".*(6 card|6-card|six card|omaha6|plo6|plo-6).*")) {
            gameType = !potLimit ? null : hiLo ? GameType.HI_LO_POT_LIMIT_OMAHA_6 : GameType.POT_LIMIT_OMAHA_6;
        } else if (text.matches(".*(5 card|5-card|five card|omaha5|plo5|plo-5).*")) {
            // Five-card hi/lo is taken only as pot limit; without hi/lo, pot limit comes first,
            // then no limit, and a name with neither fails.
            gameType = hiLo ? (potLimit ? GameType.HI_LO_POT_LIMIT_OMAHA_5 : null)
                    : potLimit ? GameType.POT_LIMIT_OMAHA_5 : noLimit ? GameType.NO_LIMIT_OMAHA_5 : null;
        } else if (text.contains("omaha") || text.contains("plo")) {
            if (hiLo) {
                gameType = potLimit ? null : noLimit ? GameType.HI_LO_NO_LIMIT_OMAHA : GameType.HI_LO_LIMIT_OMAHA;
            } else {
                gameType = potLimit ? (cap ? GameType.CAP_POT_LIMIT_OMAHA : GameType.POT_LIMIT_OMAHA)
                        : noLimit ? GameType.NO_LIMIT_OMAHA : GameType.LIMIT_OMAHA;
            }
        } else if (text.contains("hold'em") || text.contains("holdem")) {
            // Hold'em with no limit marker is fixed limit, e.g. "Hold'em" alone gives
            // LIMIT_TEXAS_HOLDEM, while "No Limit Holdem" gives NO_LIMIT_TEXAS_HOLDEM.
            gameType = potLimit ? GameType.POT_LIMIT_HOLDEM
                    : noLimit ? (cap ? GameType.CAP_NO_LIMIT_HOLDEM : GameType.NO_LIMIT_TEXAS_HOLDEM) : GameType.LIMIT_TEXAS_HOLDEM;
        }
        // Also reached by names that match no branch at all, such as a stud game.
        if (gameType == null) {
            throw new ParserException("Game not supported: " + name);
        }
        return gameType;
    }
}
