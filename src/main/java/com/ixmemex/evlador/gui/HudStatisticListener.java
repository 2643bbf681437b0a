/*
 * Callback that receives a HUDStatistic together with the ActionEvent that triggered it.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.hud.HUDStatistic;

import java.awt.event.ActionEvent;

public interface HudStatisticListener {
    void actionPerformed(HUDStatistic unused, ActionEvent ae);
}
