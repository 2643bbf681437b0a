/*
 * Decides whether a poker room client is installed: on Windows it matches the client's process
 * title against the installed-app names that WindowsSystemUtils reads from the registry, and
 * elsewhere it passes the window title to MacSupport.
 */
package com.ixmemex.evlador.util;

import com.ixmemex.evlador.loader.PokerRoomClient;
import org.apache.commons.lang3.SystemUtils;

public class InstallationChecker {

    public static synchronized boolean isInstalled(PokerRoomClient client) {
        if (SystemUtils.IS_OS_WINDOWS) {
            return WindowsSystemUtils.isInstalledApp(client.getProcessTitle());
        } else {
            return MacSupport.isAppInstalled(client.getWindowTitle());
        }
    }
}
