/*
 * Immutable notice pairing a player with a stats query response; both values are stored as given,
 * with no null check.
 */
package com.ixmemex.evlador.event;

import com.ixmemex.evlador.sharkscope.SharkScopePlayerQueryResponse;
import com.evlador.parser.model.Player;

public class PlayerStatsEvent {

    private final Player player;
    private final SharkScopePlayerQueryResponse sharkScopeStats;

    public PlayerStatsEvent(Player player, SharkScopePlayerQueryResponse stats) {
        this.player = player;
        this.sharkScopeStats = stats;
    }

    public Player getPlayer() {
        return player;
    }

    public SharkScopePlayerQueryResponse getSharkScopeStats() {
        return sharkScopeStats;
    }
}
