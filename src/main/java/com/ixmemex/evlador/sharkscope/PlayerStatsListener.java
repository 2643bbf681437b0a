package com.ixmemex.evlador.sharkscope;

import com.evlador.parser.model.Player;

import java.util.Map;

/**
 * Callback that receives statistics once they have been loaded for a set of players.
 */
public interface PlayerStatsListener
{
    /**
     * Receives loaded player statistics.
     *
     * @param playerStatsMap a map of player to sharkscope player query response element
     */
    void onStatsLoaded(Map<Player, SharkScopePlayerQueryResponse> playerStatsMap);
}
