package com.ixmemex.evlador.gui.dashboard;

import com.ixmemex.evlador.gui.components.CurrencyValueComponent;
import com.ixmemex.evlador.translations.Messages2;

public class TotalWinningsStatistic extends DashboardStatistic {

    public TotalWinningsStatistic() {
        super(Messages2.getMessage("dashboard.totalwinnings.title"),
            new CurrencyValueComponent(),
            new CurrencyValueComponent(),
            stats -> (double) stats.getTotal(),
            Messages2.getMessage("dashboard.totalwinnings.description"));
    }

}
