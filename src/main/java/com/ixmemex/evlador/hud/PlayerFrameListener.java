/*
 * Callbacks that let an owner decide when a PlayerFrame is shown or hidden, and be told when it
 * is.
 */
package com.ixmemex.evlador.hud;

public interface PlayerFrameListener {

  boolean shouldShow(final PlayerFrame playerFrame);

  void onShown(final PlayerFrame playerFrame);

  void onHidden(final PlayerFrame playerFrame);

  boolean shouldHide(final PlayerFrame frame);
}
