/*
 * Matches a process to a client by comparing the executable's file name with the client's process
 * name, ignoring case.
 */
package com.ixmemex.evlador.loader;

import com.ixmemex.evlador.jna.win.WindowsProcessMatcher;
import com.ixmemex.evlador.process.ProcessInfo2;

import java.io.File;
import java.util.Locale;

public class CaseInsensitiveProcessMatcher extends WindowsProcessMatcher {

    @Override
    public boolean match(ProcessInfo2 processInfo, PokerRoomClient client) {
        final File file = new File(processInfo.getPath());
        final String processName = file.getName().toLowerCase(Locale.ENGLISH);
        return client.getProcessName().toLowerCase(Locale.ENGLISH).equals(processName);
    }

}
