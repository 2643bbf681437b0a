package com.ixmemex.evlador.loader;

import com.ixmemex.evlador.jna.win.WindowsProcessMatcher;
import com.ixmemex.evlador.process.ProcessInfo2;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * {@link WindowsProcessMatcher} that checks more than the process name:
 * <ol>
 *   <li>the process executable name must equal {@link PokerRoomClient#getProcessName()};</li>
 *   <li>when the definition carries a copyright string and the running executable exposes a
 *       {@code LegalCopyright} version entry, that entry must contain the copyright string;</li>
 *   <li>when the definition carries a directory, the executable's canonical folder path must end
 *       with it.</li>
 * </ol>
 */
public class ProcessSignatureMatcher extends WindowsProcessMatcher {

    @Override
    @SuppressWarnings("ConstantConditions")
    public boolean match(ProcessInfo2 processInfo, PokerRoomClient format) {
        Objects.requireNonNull(processInfo);
        Objects.requireNonNull(format);
        String processFilename = processInfo.getPath();
        String processName = new File(processFilename).getName();

        // This is an exact, case-sensitive comparison, unlike ProcessNameMatcher.
        if (!format.getProcessName().equals(processName)) {
            return false;
        }
        if (StringUtils.isNotBlank(format.getSecondaryInstallFolder())) {
            // better be sure that we have the correct process, some programs have the same process names
            Map<String, Object> versionInfo = processInfo.getVersionInfo();
            String copyRight = (String) versionInfo.get("LegalCopyright");
            // A missing LegalCopyright entry does not reject the process. Only a present entry
            // lacking the string does.
            if (copyRight != null && !copyRight.contains(format.getSecondaryInstallFolder())) {
                return false;
            }
        }
        final String requiredDir = format.getInstallFolder();
        if (requiredDir == null) {
            return true;
        }
        final File processDir = new File(processFilename).getParentFile();
        try {
            // The canonical path resolves links and relative parts. The match is a plain string
            // suffix, not a whole-folder-name comparison.
            return processDir.getCanonicalPath().endsWith(requiredDir);
        } catch (IOException e) {
            // A path that cannot be resolved counts as no match.
            return false;
        }
    }

    @Override
    public boolean checksMoreThanTheName(PokerRoomClient format) {
        // These are the same two conditions under which match looks past the name.
        return format.getInstallFolder() != null
            || StringUtils.isNotBlank(format.getSecondaryInstallFolder());
    }
}
