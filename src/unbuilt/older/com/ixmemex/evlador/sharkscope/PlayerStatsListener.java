/*
 * Callback interface that receives a map from each player to a SharkScope query response.
 */
package com.ixmemex.evlador.sharkscope;

import com.evlador.parser.model.Player;

import java.util.Map;

public interface PlayerStatsListener {

    void onPlayersLoaded(Map<Player, SharkScopePlayerQueryResponse> map);

}
