/*
 * Accepts a process whose command's file-name part equals the room client's process name, with
 * both sides lower-cased under Locale.ENGLISH so the default locale can't change the comparison.
 */
package com.ixmemex.evlador.loader;

import com.ixmemex.evlador.jna.win.WindowsProcessMatcher;
import com.ixmemex.evlador.process.OSProcess;

import java.io.File;
import java.util.Locale;

public class ExeNameProcessMatcher extends WindowsProcessMatcher {

    @Override
    public boolean match(OSProcess osProcess, RoomClient roomClient) {
        final String exeName = new File(osProcess.getCommand()).getName().toLowerCase(Locale.ENGLISH);
        return roomClient.getProcessName().toLowerCase(Locale.ENGLISH).equals(exeName);
    }
}
