package com.ixmemex.evlador.loader.merge;

import com.ixmemex.evlador.loader.CopyrightedProcessMatcher;
import com.ixmemex.evlador.loader.PokerRoomClient;
import com.evlador.parser.model.PokerNetwork;

public class ClientExeNetwork extends SharkcopeNetwork {

    /**
     * The client always matches the executable "client.exe"; the null argument is passed through
     * unchanged.
     */
    public ClientExeNetwork(String name, String folder, String windowTitle, String processTitle, String sharkscopeName) {
        super(name, folder, false, sharkscopeName, PokerRoomClient.of(
                "client.exe", windowTitle, processTitle, null, PokerNetwork.MERGE_NETWORK, new CopyrightedProcessMatcher()));
    }

}
