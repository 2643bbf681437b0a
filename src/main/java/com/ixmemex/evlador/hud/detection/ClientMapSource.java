/*
 * Lets callers swap in the process-to-client map, for instance in tests.
 */
package com.ixmemex.evlador.hud.detection;

import com.ixmemex.evlador.jna.ProcessIdToPokerRoomClientMap;

/**
 * Supplies the current mapping of running processes to poker room clients.
 */
public interface ClientMapSource {

    ProcessIdToPokerRoomClientMap getClientMap();
}
