/*
 * Returns one PokerNetwork for each distinct casino id in the hand table, resolved through
 * PokerNetwork.findById.
 */
package com.ixmemex.evlador.database;

import com.evlador.parser.model.PokerNetwork;

import java.util.List;

public class PokerNetworkQueries extends BaseQueries {

    public static List<PokerNetwork> findPokerNetworks() {
        return getQueryRunner().queryForList("SELECT DISTINCT casinoid FROM hand", (rs, i) -> PokerNetwork.findById(rs.getInt("casinoid")));
    }
}
