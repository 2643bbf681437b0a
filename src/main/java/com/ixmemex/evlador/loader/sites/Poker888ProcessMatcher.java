/*
 * Decides whether a running Windows process belongs to a client by checking the executable's file
 * name and its folder, and both checks must pass.
 */
package com.ixmemex.evlador.loader.sites;

import com.ixmemex.evlador.jna.win.WindowsProcessMatcher;
import com.ixmemex.evlador.loader.PokerRoomClient;
import com.ixmemex.evlador.process.ProcessInfo2;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class Poker888ProcessMatcher extends WindowsProcessMatcher {

    @Override
    public boolean match(ProcessInfo2 process, PokerRoomClient client) {
        // && short-circuits, so the canonical-path lookup only runs for processes whose file name
        // already matches.
        return matchesExecutableName(process, client) && matchesInstallDir(process, client);
    }

    private boolean matchesInstallDir(ProcessInfo2 process, PokerRoomClient client) {
        final String execPath;
        try {
            // An I/O failure while resolving the folder counts as no match. The folder test is a
            // case-sensitive substring test, so C:\Games\Poker matches an install folder of
            // Games\Poker.
            execPath = new File(process.getExecutablePath()).getParentFile().getCanonicalPath();
        } catch (IOException e) {
            return false;
        }
        return execPath.contains(client.getInstallFolder());
    }

    private boolean matchesExecutableName(ProcessInfo2 processInfo, PokerRoomClient pokerRoomClient) {
        // Both names are lowercased with Locale.ENGLISH, so POKER.EXE matches poker.exe whatever
        // the default locale is.
        final String execName = new File(processInfo.getExecutablePath()).getName().toLowerCase(Locale.ENGLISH);
        final String clientName = pokerRoomClient.getProcessName().toLowerCase(Locale.ENGLISH);
        return clientName.equals(execName);
    }

    @Override
    public boolean checksMoreThanTheName(PokerRoomClient pokerClient) {
        // True because match also checks the install folder, not just the name.
        return true;
    }

}
