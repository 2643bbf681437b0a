/*
 * Turns mouse drags into screen-space offsets measured step by step. A press records the start
 * point, each drag reports the movement since the previous event to a DragCallback, and a release
 * ends the drag.
 */
package com.ixmemex.evlador.hud;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class MouseDragHandler extends MouseAdapter {

  private final DragCallback callback;
  private Point lastPoint = null;

  public MouseDragHandler(final DragCallback callback) {
    this.callback = callback;
  }

  @Override
  public void mousePressed(MouseEvent e) {
    lastPoint = e.getLocationOnScreen();
  }

  @Override
  public void mouseReleased(MouseEvent e) {
    lastPoint = null;
  }

  @Override
  public void mouseDragged(MouseEvent e) {
    // A drag with no press before it on this listener, or one after a release, is ignored.
    if (lastPoint == null) {
      return;
    }
    // The offsets add up step by step: a press at (100,50) and a drag to (104,47) reports (4,-3),
    // and a further drag to (110,47) then reports (6,0).
    final int deltaX = e.getLocationOnScreen().x - lastPoint.x;
    final int deltaY = e.getLocationOnScreen().y - lastPoint.y;
    lastPoint = e.getLocationOnScreen();
    final Point panDelta = new Point(deltaX, deltaY);

    callback.handle(panDelta);
  }

  public interface DragCallback {
    void handle(final Point panDelta);
  }
}
