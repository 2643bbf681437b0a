/*
 * Accepts a process when the file-name part of its path equals one of three fixed executable
 * names. Two of the names must match case exactly, the third ignores case, and roomClient is never
 * read.
 */
package com.ixmemex.evlador.loader;

import com.ixmemex.evlador.jna.win.WindowsProcessMatcher;
import com.ixmemex.evlador.process.ProcessInfo2;

import java.io.File;

public class PokerClientProcessMatcher2 extends WindowsProcessMatcher {

    @Override
    public boolean match(ProcessInfo2 osProcess, PokerRoomClient roomClient) {
        final String exeName = new File(osProcess.getPath()).getName();
        return "PokerStars.exe".equals(exeName) ||
               "FullTilt.exe".equals(exeName) ||
               "Sisal.exe".equalsIgnoreCase(exeName);
    }
}
