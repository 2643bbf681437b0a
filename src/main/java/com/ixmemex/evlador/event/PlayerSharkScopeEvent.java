/*
 * Pairs a player with a SharkScope query response for that player; both are fixed at construction
 * and returned exactly as given.
 */
package com.ixmemex.evlador.event;

import com.ixmemex.evlador.sharkscope.SharkScopePlayerQueryResponse;
import com.evlador.parser.model.Player;

public class PlayerSharkScopeEvent {

    private final Player player;
    private final SharkScopePlayerQueryResponse sharkScopeStats;

    public PlayerSharkScopeEvent(Player pokerPlayer, SharkScopePlayerQueryResponse sharkScopeStats) {
        this.player = pokerPlayer;
        this.sharkScopeStats = sharkScopeStats;
    }

    public Player getPlayer() {
        return player;
    }

    public SharkScopePlayerQueryResponse getSharkScopeStats() {
        return sharkScopeStats;
    }
}
