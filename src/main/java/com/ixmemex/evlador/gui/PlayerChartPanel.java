/*
 * Maps the method names the newer screens call onto inherited EvlaDorInfoPanel methods, with
 * several aliases reaching the same chart slot or info text. Only setStatistics and setPlayer add
 * any logic of their own.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.database.PlayerRef;
import com.ixmemex.evlador.model.SeatedPlayer;

import org.jfree.chart.JFreeChart;

/**
 * The SharkScope panel of the players screen, under the names the newer screens use: the profit
 * chart is the large one, the tournament chart the small one.
 */
public class PlayerChartPanel extends EvlaDorInfoPanel {

    /**
     * setProfitChart and setChart both fill the large slot, so whichever runs last is shown.
     */
    public void setProfitChart(JFreeChart chart) {
        setLargeChart(chart);
    }

    public void setChart(JFreeChart chart) {
        setLargeChart(chart);
    }

    /**
     * setTournamentChart and setSecondaryChart both fill the small slot.
     */
    public void setTournamentChart(JFreeChart chart) {
        setSmallChart(chart);
    }

    public void setSecondaryChart(JFreeChart chart) {
        setSmallChart(chart);
    }

    public void setPlayerUrl(String url) {
        setUrl(url);
    }

    /**
     * showStatus and setStatusText pass text to showInfo unchanged, null included.
     */
    public void showStatus(String text) {
        showInfo(text);
    }

    public void setStatusText(String text) {
        showInfo(text);
    }

    /** Shows the text beside the charts; null clears it. */
    public void setStatistics(String text) {
        showInfo(text == null ? "" : text);
    }

    public void showLoading() {
        showProgressBar();
    }

    /** The player whose SharkScope results a filter of the panel looks up again. */
    public void setPlayer(SeatedPlayer player) {
        // Builds a PlayerRef from the seated player's player and seat; player must not be null,
        // since its getters are called here.
        setDatabase(new PlayerRef(player.getPlayer(), player.getSeat()));
    }

    /** After a lookup without a filter, the filter label says none. */
    public void refreshCompleted() {
        resetFilterLabel();
    }
}
