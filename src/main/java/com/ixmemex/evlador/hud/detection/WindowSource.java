/*
 * Gives callers the current windows in stacking order.
 */
package com.ixmemex.evlador.hud.detection;

import com.ixmemex.evlador.hud.OsWindow;
import com.google.common.collect.ImmutableList;

/**
 * Lists the windows on screen, front-most first.
 */
public interface WindowSource {

    ImmutableList<OsWindow> getAllWindows();
}
