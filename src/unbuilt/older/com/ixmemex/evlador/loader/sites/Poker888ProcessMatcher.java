/*
 * Recognizes a running client process by two tests. Its executable file name must equal the room
 * client's process name, ignoring case. Its parent folder's canonical path must also contain the
 * client's program files subfolder.
 */
package com.ixmemex.evlador.loader.sites;

import com.ixmemex.evlador.jna.win.WindowsProcessMatcher;
import com.ixmemex.evlador.loader.RoomClient;
import com.ixmemex.evlador.process.OSProcess;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class Poker888ProcessMatcher extends WindowsProcessMatcher {
    @Override
    public boolean match(OSProcess osProcess, RoomClient roomClient) {
        // The name test runs first, so the folder is resolved only for processes whose name
        // already matches.
        return matchesExecutableName(osProcess, roomClient) && matchesFolder(osProcess, roomClient);
    }

    private boolean matchesFolder(final OSProcess osProcess, final RoomClient roomClient) {
        String canonicalPath;
        try {
            // Resolving the canonical path can throw IOException, which counts as no match.
            canonicalPath = new File(osProcess.getCommand()).getParentFile().getCanonicalPath();
        } catch (IOException e) {
            return false;
        }
        return canonicalPath.contains(roomClient.getProgramFilesSubFolder());
    }

    private boolean matchesExecutableName(final OSProcess osProcess, final RoomClient roomClient) {
        // Only the final path part is compared, lower-cased with the English locale so the result
        // does not depend on the system locale. For example, a command ending in POKER.EXE matches
        // the process name poker.exe.
        String execName = new File(osProcess.getCommand()).getName().toLowerCase(Locale.ENGLISH);
        return roomClient.getProcessName().toLowerCase(Locale.ENGLISH).equals(execName);
    }
}
