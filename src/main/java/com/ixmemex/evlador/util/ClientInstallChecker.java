package com.ixmemex.evlador.util;

import com.ixmemex.evlador.loader.RoomClient;
import org.apache.commons.lang3.SystemUtils;

/**
 * Windows checks the uninstall name from the registry, and every other OS checks the application
 * name through MacSupport.
 */
public class ClientInstallChecker {

    /**
     * Checks if client is installed on system
     *
     * @param roomClient pokerRoomClient client to check
     * @return <code>true</code> if client is installed, <code>false</code> otherwise
     */
    public static synchronized boolean isClientInstalled(RoomClient roomClient) {
        if (SystemUtils.IS_OS_WINDOWS) {
            // If the uninstall name ends with "*", it is matched as a prefix.
            return WindowsHelper.isInstalledProgram(roomClient.getUninstallName());
        } else {
            return MacSupport.isAppInstalled(roomClient.getApplicationName());
        }
    }
}
