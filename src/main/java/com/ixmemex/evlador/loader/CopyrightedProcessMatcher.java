package com.ixmemex.evlador.loader;

import com.ixmemex.evlador.jna.win.WindowsProcessMatcher;
import com.ixmemex.evlador.process.ProcessInfo2;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public class CopyrightedProcessMatcher extends WindowsProcessMatcher {

    @Override
    public boolean match(ProcessInfo2 processInfo, PokerRoomClient pokerRoomClient) {
        Objects.requireNonNull(processInfo);
        Objects.requireNonNull(pokerRoomClient);

        final File file = new File(processInfo.getPath());

        // is it the right name?
        if (!pokerRoomClient.getProcessName().equals(file.getName())) {
            return false;
        }

        // is it the right product?
        if (StringUtils.isNotBlank(pokerRoomClient.getSecondaryInstallFolder())) {
            // The secondary install folder text must appear inside the executable's LegalCopyright
            // version entry, and a process with no such entry still passes.
            String value = (String) processInfo.getVersionInfo().get("LegalCopyright");
            if (value != null) {
                if (!value.contains(pokerRoomClient.getSecondaryInstallFolder())) {
                    return false;
                }
            }
        }

        // is it the right directory?
        String installFolder = pokerRoomClient.getInstallFolder();
        if (installFolder == null) {
            return true;
        }
        File filePath = new File(processInfo.getPath()).getParentFile();
        try {
            // This is a suffix match, so an install folder of "Stars" accepts C:\Games\Stars, and
            // a path that cannot be resolved counts as no match.
            return filePath.getCanonicalPath().endsWith(installFolder);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public boolean checksMoreThanTheName(PokerRoomClient pokerRoomClient) {
        return pokerRoomClient.getInstallFolder() != null || StringUtils.isNotBlank(pokerRoomClient.getSecondaryInstallFolder());
    }

}
