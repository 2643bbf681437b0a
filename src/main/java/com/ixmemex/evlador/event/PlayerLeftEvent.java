/*
 * Immutable notice that a player left, carrying that player as given.
 */
package com.ixmemex.evlador.event;

import com.evlador.parser.model.Player;

public class PlayerLeftEvent {

    private final Player player;

    public PlayerLeftEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }

}
