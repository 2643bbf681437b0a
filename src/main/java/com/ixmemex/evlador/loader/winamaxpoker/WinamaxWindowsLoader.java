/*
 * The Windows Winamax room: it finds the client by Winamax.exe and reads data from the winamax
 * folder under APPDATA.
 */
package com.ixmemex.evlador.loader.winamaxpoker;

import com.ixmemex.evlador.loader.PokerRoomClient;
import com.evlador.parser.model.PokerNetwork;

import java.io.File;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;

public class WinamaxWindowsLoader extends WinamaxLoader {

    public WinamaxWindowsLoader() {
        super(PokerRoomClient.of("Winamax", "Winamax.exe", PokerNetwork.WINAMAX_POKER));
    }

    @Override
    protected File getDataFolder() {
        String appData = System.getenv("APPDATA");
        // When APPDATA is unset or empty, the winamax folder is looked for directly under the
        // user's home.
        return new File(StringUtils.isEmpty(appData) ? SystemUtils.getUserHome().getPath() : appData, "winamax");
    }
}
