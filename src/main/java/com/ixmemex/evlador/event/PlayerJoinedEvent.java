/*
 * Immutable notice that a player joined, carrying that player as given.
 */
package com.ixmemex.evlador.event;

import com.evlador.parser.model.Player;

public class PlayerJoinedEvent {

    private final Player player;

    public PlayerJoinedEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }

}
