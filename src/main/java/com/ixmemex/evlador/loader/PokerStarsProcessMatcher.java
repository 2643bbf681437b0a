/*
 * Matches a running process to PokerStars when the file name of its executable is one that
 * `PokerStarsExecutables` recognises. The room client argument plays no part.
 */
package com.ixmemex.evlador.loader;

import com.ixmemex.evlador.jna.win.WindowsProcessMatcher;
import com.ixmemex.evlador.process.ProcessInfo2;

import java.io.File;

public class PokerStarsProcessMatcher extends WindowsProcessMatcher {

    @Override
    public boolean match(ProcessInfo2 myProcessInfo, PokerRoomClient pokerRoomClient) {
        if (PokerStarsExecutables.forExecutableName(new File(myProcessInfo.getExecutablePath()).getName()) != null) {
            return true;
        }
        return false;
    }
}
