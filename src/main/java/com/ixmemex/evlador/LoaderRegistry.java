/*
 * Holds one shared, eagerly built registry of the poker rooms supplied by PokerSiteRegistry and of
 * every PokerNetwork constant, each exposed as an immutable list through getInstance.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.loader.PokerRoomInfo;
import com.ixmemex.evlador.loader.PokerSiteRegistry;
import com.google.common.collect.ImmutableList;
import com.evlador.parser.model.PokerNetwork;

public class LoaderRegistry
{
    private final static LoaderRegistry instance = new LoaderRegistry();

    private final ImmutableList<PokerRoomInfo> rooms;
    private final ImmutableList<PokerNetwork> networks;

    private LoaderRegistry()
    {
        rooms = PokerSiteRegistry.getInstance().getSites();

        // values() returns the constants in declaration order, and the immutable copy keeps that
        // order.
        networks = ImmutableList.copyOf(PokerNetwork.values());
    }

    public static LoaderRegistry getInstance()
    {
        return instance;
    }

    public ImmutableList<PokerRoomInfo> getRooms()
    {
        return rooms;
    }

    public ImmutableList<PokerNetwork> getNetworks()
    {
        return networks;
    }
}
