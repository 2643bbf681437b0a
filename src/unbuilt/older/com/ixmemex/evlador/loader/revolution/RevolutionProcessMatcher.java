/*
 * Decides whether a running Windows process is this Revolution client. A process must pass three
 * checks in turn. Its executable file name must equal the room client's process name, and its
 * FileDescription version field must equal the value given to the constructor. Finally, the
 * canonical path of its folder must end with the client's program files subfolder.
 */
package com.ixmemex.evlador.loader.revolution;

import com.ixmemex.evlador.jna.win.WindowsProcessMatcher;
import com.ixmemex.evlador.loader.RoomClient;
import com.ixmemex.evlador.process.OSProcess;

import java.io.File;
import java.io.IOException;

public class RevolutionProcessMatcher extends WindowsProcessMatcher {

    private final String fileDescription;

    public RevolutionProcessMatcher(String fileDescription) {
        this.fileDescription = fileDescription;
    }

    @Override
    public boolean match(OSProcess process, RoomClient roomClient) {
        String command = process.getCommand();
        String processName = new File(command).getName();
        if (!roomClient.getProcessName().equals(processName)) {
            return false;
        }

        // The expected value is compared by equals, so a process without a FileDescription entry
        // simply fails.
        String actualFileDescription = (String) process.getVersionInformation().get("FileDescription");

        if (!fileDescription.equals(actualFileDescription)) {
            return false;
        }

        try {
            // Canonicalizing resolves relative parts and links before the suffix test; if
            // resolving fails, the process is treated as not matching.
            String actualFolder = new File(process.getCommand()).getParentFile().getCanonicalPath();
            return actualFolder.endsWith(roomClient.getProgramFilesSubFolder());
        } catch (IOException e) {
            return false;
        }
    }
}
