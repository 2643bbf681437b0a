/*
 * The macOS Winamax room: it finds the client by its "Winamax Poker" name and reads data from the
 * user's Application Support folder.
 */
package com.ixmemex.evlador.loader.winamaxpoker;

import com.ixmemex.evlador.loader.PokerRoomClient;
import com.evlador.parser.model.PokerNetwork;

import java.io.File;

import org.apache.commons.lang3.SystemUtils;

public class WinamaxMacLoader extends WinamaxLoader {

    public WinamaxMacLoader() {
        super(PokerRoomClient.of("Winamax", "Winamax Poker", PokerNetwork.WINAMAX_POKER));
    }

    @Override
    protected File getDataFolder() {
        // For a home of /Users/u this is /Users/u/Library/Application Support/winamax.
        return new File(SystemUtils.getUserHome(), "Library/Application Support/winamax");
    }
}
