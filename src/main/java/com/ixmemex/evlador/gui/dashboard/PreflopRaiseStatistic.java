/*
 * Dashboard row for preflop raise frequency, passing to PlayerStatRow the preflop-raised fact and
 * the sat-in fact, with translated title and description.
 */
package com.ixmemex.evlador.gui.dashboard;

import com.ixmemex.evlador.gui.PlayerStatRow;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.ixmemex.evlador.translations.Messages2;

public class PreflopRaiseStatistic extends PlayerStatRow {

    public PreflopRaiseStatistic() {
        super(Messages2.getMessage("dashboard.preflopraise.title"),
                HandPlayerFact.PREFLOP_RAISED,
                HandPlayerFact.SAT_IN,
                Messages2.getMessage("dashboard.preflopraise.description"));
    }

}
