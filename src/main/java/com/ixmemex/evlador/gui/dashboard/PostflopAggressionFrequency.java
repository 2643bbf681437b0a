/*
 * Dashboard row built on PlayerCountRow, passing first the postflop bet-or-raised fact and then
 * the broader postflop call, fold, bet or raise fact, with a translated title and description.
 */
package com.ixmemex.evlador.gui.dashboard;

import com.ixmemex.evlador.gui.PlayerCountRow;
import com.ixmemex.evlador.statistics.HandPlayerFact;

import static com.ixmemex.evlador.translations.Translations.translate;

public class PostflopAggressionFrequency extends PlayerCountRow {
    public PostflopAggressionFrequency() {
        super(translate("dashboard.postflopaggressionfrequency.title"),
                HandPlayerFact.POSTFLOP_BET_OR_RAISED,
                HandPlayerFact.POST_FLOP_CALL_OR_FOLD_OR_BET_OR_RAISE,
                translate("dashboard.postflopaggressionfrequency.description"));
    }
}
