package com.ixmemex.evlador.loader;

import com.ixmemex.evlador.jna.win.WindowsProcessMatcher;
import com.ixmemex.evlador.process.ProcessInfo2;

import java.io.File;
import java.util.Locale;

/**
 * {@link WindowsProcessMatcher} that matches only on the process executable name, ignoring case.
 */
public class ProcessNameMatcher extends WindowsProcessMatcher {

    @Override
    public boolean match(ProcessInfo2 processInfo, PokerRoomClient format) {
        // Only the last path segment is compared, so the folder never matters. Both sides use the
        // same locale, so "Foo.EXE" matches "foo.exe".
        final String processFileName = new File(processInfo.getPath()).getName().toLowerCase(Locale.ENGLISH);
        return format.getProcessName().toLowerCase(Locale.ENGLISH).equals(processFileName);
    }
}
