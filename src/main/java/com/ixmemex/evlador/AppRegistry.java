/*
 * Process-wide singleton that builds two immutable lists once, at class initialization: the poker
 * room entries from PokerRoomRegistry, and every PokerNetwork constant in declaration order. Every
 * caller gets the same list instances from the getters.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.loader.PokerRoomInfo;
import com.ixmemex.evlador.loader.PokerRoomRegistry;
import com.google.common.collect.ImmutableList;
import com.evlador.parser.model.PokerNetwork;

public class AppRegistry {

    private static final AppRegistry instance = new AppRegistry();
    private final ImmutableList<PokerRoomInfo> loaders = PokerRoomRegistry.getInstance().getRooms();
    private final ImmutableList<PokerNetwork> pokerNetworks = ImmutableList.copyOf(PokerNetwork.values());

    private AppRegistry() {
        super();
    }

    public static AppRegistry getInstance() {
        return instance;
    }

    public ImmutableList<PokerRoomInfo> getLoaders() {
        return loaders;
    }

    public ImmutableList<PokerNetwork> getPokerNetworks() {
        return pokerNetworks;
    }

}
