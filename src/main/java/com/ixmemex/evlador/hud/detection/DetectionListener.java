package com.ixmemex.evlador.hud.detection;

import com.ixmemex.evlador.hud.WindowSetMessage;

/**
 * Callback receiving the visible and non-visible poker room windows of
 * each detection cycle.
 */
public interface DetectionListener {

    /**
     * Each call carries a complete snapshot of the cycle, not a delta.
     */
    void refresh(final WindowSetMessage message);

    void disposeAll();
}
