/*
 * Dashboard entry showing the holder's total as a cents amount; the per-100-hands dollar entry
 * divides this same total by the number of hands seen.
 */
package com.ixmemex.evlador.gui.dashboard;

import com.ixmemex.evlador.gui.components.CentsLabel;
import com.ixmemex.evlador.translations.Messages2;

public class TotalWinningsStatistic extends DashboardStatistic {

    public TotalWinningsStatistic() {
        super(Messages2.getMessage("dashboard.totalwinnings.title"),
            new CentsLabel(),
            new CentsLabel(),
            stats -> (double) stats.getTotal(),
            Messages2.getMessage("dashboard.totalwinnings.description"));
    }

}
