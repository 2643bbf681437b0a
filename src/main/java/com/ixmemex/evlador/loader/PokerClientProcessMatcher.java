/*
 * Accepts a process by its executable name alone, checked against a fixed list; the client
 * argument is not used.
 */
package com.ixmemex.evlador.loader;

import com.ixmemex.evlador.jna.win.WindowsProcessMatcher;
import com.ixmemex.evlador.process.ProcessInfo2;

import java.io.File;

public class PokerClientProcessMatcher extends WindowsProcessMatcher {

    @Override
    public boolean match(ProcessInfo2 processInfo, PokerRoomClient client) {
        final File file = new File(processInfo.getPath());
        final String fileName = file.getName();
        // The first two names compare case-sensitively and the other three ignore case, so
        // fulltilt.exe fails while sisal.EXE matches.
        return "PokerStars.exe".equals(fileName) ||
               "FullTilt.exe".equals(fileName) ||
               "Sisal.exe".equalsIgnoreCase(fileName) ||
               "PokerStarsOnBetfair.exe".equalsIgnoreCase(fileName) ||
               "PaddyPowerPoker.exe".equalsIgnoreCase(fileName);
    }
}
