/*
 * Builds PlayerLeaksInfoPanel instances: a null millisBetweenHands gives the empty panel, and any
 * other value gives a panel built from the win, tilt, timing and name arguments.
 */
package com.ixmemex.evlador.gui;

public class PlayerLeaksInfoPanelFactory {

  public PlayerLeaksInfoPanel create(Integer millisBetweenHands, Boolean didWin, Boolean didTilt, String playerName) {
    if (millisBetweenHands == null) {
      return new PlayerLeaksInfoPanel();
    } else {
      return new PlayerLeaksInfoPanel(didWin, didTilt, millisBetweenHands, playerName);
    }
  }

  public PlayerLeaksInfoPanel createEmpty() {
    return new PlayerLeaksInfoPanel();
  }


}
