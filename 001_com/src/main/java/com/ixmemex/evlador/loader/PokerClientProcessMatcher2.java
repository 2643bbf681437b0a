package com.ixmemex.evlador.loader;

import com.ixmemex.evlador.jna.win.WindowsProcessMatcher;
import com.ixmemex.evlador.process.OSProcess;

import java.io.File;

public class PokerClientProcessMatcher2 extends WindowsProcessMatcher {

    @Override
    public boolean match(OSProcess osProcess, RoomClient roomClient) {
        // getName drops the directory so only the executable file name is compared. The roomClient
        // argument is ignored.
        final String exeName = new File(osProcess.getCommand()).getName();
        // The first two names must match case exactly; Sisal.exe is matched ignoring case.
        return "PokerStars.exe".equals(exeName) ||
               "FullTilt.exe".equals(exeName) ||
               "Sisal.exe".equalsIgnoreCase(exeName);
    }
}
