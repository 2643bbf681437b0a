/*
 * Token for one statistic in an expression, referring either to a HUD statistic or to a
 * recent-form input. Each constructor sets exactly one and leaves the other null, and toString
 * prints the abbreviation of whichever is set.
 */
package com.ixmemex.evlador.eval;

import com.ixmemex.evlador.hud.HUDStatistic;

public class StatisticToken extends FormulaSymbols {

    private final HUDStatistic statistic;
    private final RecentFormInput recentForm;

    public StatisticToken(HUDStatistic statistic) {
        this.statistic = statistic;
        this.recentForm = null;
    }

    public StatisticToken(RecentFormInput recentForm) {
        this.statistic = null;
        this.recentForm = recentForm;
    }

    public HUDStatistic getStatistic() {
        return statistic;
    }

    public RecentFormInput getRecentForm() {
        return recentForm;
    }

    @Override
    public String toString() {
        return statistic != null ? statistic.getAbbreviation() : recentForm.getAbbreviation();
    }

}
