package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.hud.HUDStatistic;

import java.awt.event.ActionEvent;

/**
 * Callback interface for HUD statistic menu selection actions.
 */
public interface HUDStatisticActionHandler {

    /**
     * Called when a statistic menu item is selected by the user.
     * When called, the state within the menu (e.g. custom abbreviation) is already set.
     *
     * @param stat the selected HUD statistic.
     * @param e the event that was fired.
     */
    void actionPerformed(HUDStatistic stat, ActionEvent e);
}
