/*
 * Identifies a running client process through three checks in turn. The executable's file name
 * must equal the client's process name, and its FileDescription version entry must equal the
 * description given at construction. The canonical path of its folder must end with the client's
 * install folder. Any mismatch, or a failure to resolve that path, rejects the process.
 */
package com.ixmemex.evlador.loader.revolution;

import com.ixmemex.evlador.jna.win.WindowsProcessMatcher;
import com.ixmemex.evlador.loader.PokerRoomClient;
import com.ixmemex.evlador.process.ProcessInfo2;

import java.io.File;
import java.io.IOException;

public class RevolutionProcessMatcher extends WindowsProcessMatcher {

    private final String fileDescription;

    public RevolutionProcessMatcher(String fileDescription) {

        this.fileDescription = fileDescription;
    }

    @Override
    public boolean checksMoreThanTheName(PokerRoomClient client) {
        return true;
    }

    @Override
    public boolean match(ProcessInfo2 info, PokerRoomClient client) {

        final String processName = new File(info.getExecutablePath()).getName();
        if (!client.getProcessName().equals(processName)) {
            return false;
        }

        final String fileDescription = (String) info.getVersionInfo().get("FileDescription");
        if (!this.fileDescription.equals(fileDescription)) {
            return false;
        }

        try {
            return new File(info.getExecutablePath()).getParentFile().getCanonicalPath().endsWith(client.getInstallFolder());
        } catch (IOException e) {
            return false;
        }
    }

}
