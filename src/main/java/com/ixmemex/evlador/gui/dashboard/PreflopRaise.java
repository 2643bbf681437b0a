/*
 * PlayerCountRow that passes first the preflop-raised fact and then the sat-in fact, with a
 * translated title and description.
 */
package com.ixmemex.evlador.gui.dashboard;

import com.ixmemex.evlador.gui.PlayerCountRow;
import com.ixmemex.evlador.statistics.HandPlayerFact;

import static com.ixmemex.evlador.translations.Translations.translate;

public class PreflopRaise extends PlayerCountRow {
    public PreflopRaise() {
        super(
                translate("dashboard.preflopraise.title"),
                HandPlayerFact.PREFLOP_RAISED,
                HandPlayerFact.SAT_IN,
                translate("dashboard.preflopraise.description"));
    }
}
