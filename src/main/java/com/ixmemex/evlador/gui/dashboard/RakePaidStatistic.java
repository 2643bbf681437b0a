/*
 * Dashboard entry showing the holder's count as a cents amount in both value labels.
 */
package com.ixmemex.evlador.gui.dashboard;

import com.ixmemex.evlador.gui.components.CentsLabel;
import com.ixmemex.evlador.translations.Messages2;

public class RakePaidStatistic extends DashboardStatistic {

    public RakePaidStatistic() {
        // The cast lets the lambda return a Double.
        super(Messages2.getMessage("dashboard.rakepaid.title"),
            new CentsLabel(),
            new CentsLabel(),
            stats -> (double) stats.getCount(),
            Messages2.getMessage("dashboard.rakepaid.description"));
    }

}
