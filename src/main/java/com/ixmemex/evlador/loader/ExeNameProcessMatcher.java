/*
 * Decides whether a running process belongs to a poker client. When the executable's file name
 * differs from the client's process name, the match falls back to the process title with any
 * ".exe" suffix stripped from both names, and no folder check is made. When the name does match,
 * the process's canonical parent folder must contain the client's install folder.
 */
package com.ixmemex.evlador.loader;

import com.ixmemex.evlador.jna.win.WindowsProcessMatcher;
import com.ixmemex.evlador.process.ProcessInfo2;

import java.io.File;
import java.io.IOException;

public class ExeNameProcessMatcher extends WindowsProcessMatcher {

    @Override
    public boolean match(ProcessInfo2 process, PokerRoomClient client) {
        final String exeName = new File(process.getPath()).getName();
        if (!client.getProcessName().equalsIgnoreCase(exeName)) {
            final String uninstallName = client.getProcessTitle();
            if (uninstallName != null) {
                // Only a lowercase ".exe" suffix is stripped, e.g. "Room.exe" becomes "Room", and
                // only then is the rest trimmed.
                String u = uninstallName.endsWith(".exe") ? uninstallName.substring(0, uninstallName.length() - 4).trim() : uninstallName;
                String e = exeName.endsWith(".exe") ? exeName.substring(0, exeName.length() - 4).trim() : exeName;
                return u.equalsIgnoreCase(e);
            }
            return false;
        }
        try {
            File parentFile = (new File(process.getPath())).getParentFile();
            String pd = parentFile.getCanonicalPath();
            String programFilesSubFolder = client.getInstallFolder();

            return pd.contains(programFilesSubFolder) || pd.contains(programFilesSubFolder + " Beta") || pd.contains(programFilesSubFolder + " New Client");
        } catch (IOException e) {
            return false;
        }
    }

}
