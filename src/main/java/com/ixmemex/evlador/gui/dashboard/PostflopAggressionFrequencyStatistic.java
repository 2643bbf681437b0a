/*
 * Dashboard row for postflop aggression, passing to PlayerStatRow a translated title, the
 * bet-or-raise fact, the fact counting all postflop call, fold, bet or raise actions, and a
 * description.
 */
package com.ixmemex.evlador.gui.dashboard;

import com.ixmemex.evlador.gui.PlayerStatRow;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.ixmemex.evlador.translations.Messages2;

public class PostflopAggressionFrequencyStatistic extends PlayerStatRow {
    public PostflopAggressionFrequencyStatistic() {
        super(Messages2.getMessage("dashboard.postflopaggressionfrequency.title"),
                HandPlayerFact.POSTFLOP_BET_OR_RAISED,
                HandPlayerFact.POST_FLOP_CALL_OR_FOLD_OR_BET_OR_RAISE,
                Messages2.getMessage("dashboard.postflopaggressionfrequency.description"));
    }

}
