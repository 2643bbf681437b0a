/*
 * Carries the player who acted, fixed at construction and returned as given.
 */
package com.ixmemex.evlador.event;

import com.evlador.parser.model.Player;

public class PlayerActionEvent {

    private final Player player;

    public PlayerActionEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }
}
