package com.ixmemex.evlador.loader;

import com.ixmemex.evlador.jna.win.WindowsProcessMatcher;
import com.ixmemex.evlador.process.ProcessInfo2;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public class PokerClientMatcher extends WindowsProcessMatcher {

    @Override
    public boolean match(ProcessInfo2 p, PokerRoomClient r) {
        Objects.requireNonNull(p);
        Objects.requireNonNull(r);

        String fullPath = p.getPath();

        File fExe = new File(fullPath);
        String processName = fExe.getName();

        // Exact, case-sensitive file-name comparison; the directory part of the path plays no role
        // here.
        if (!r.getProcessName().equals(processName)) {
            return false;
        }
        if (StringUtils.isNotBlank(r.getSecondaryInstallFolder())) {
            String legalCopyright = (String) p.getVersionInfo().get("LegalCopyright");
            // A process with no LegalCopyright entry passes this check; only a present string that
            // lacks the expected text rejects it.
            if (legalCopyright != null && !legalCopyright.contains(r.getSecondaryInstallFolder())) {
                return false;
            }
        }
        String subFolder = r.getInstallFolder();
        if (subFolder == null) {
            return true;
        } else {
            File processParentFile = new File(fullPath).getParentFile();
            try {
                // Suffix test on the canonical parent directory, so an executable in
                // ...\Games\Client matches install folder "Client"; a failure to resolve the path
                // counts as no match.
                return processParentFile.getCanonicalPath().endsWith(subFolder);
            } catch (IOException e) {
                return false;
            }
        }
    }
}
