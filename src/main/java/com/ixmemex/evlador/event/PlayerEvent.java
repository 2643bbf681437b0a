/*
 * Carries one player, fixed at construction, with no further detail.
 */
package com.ixmemex.evlador.event;

import com.evlador.parser.model.Player;

public class PlayerEvent {

    private final Player player;

    public PlayerEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }
}
