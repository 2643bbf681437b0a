/*
 * Keeps the stored hand-history folder list free of broad locations such as the drive root, the
 * user's home and its Documents and Desktop folders. The same isAllowedFolder filter runs when the
 * set is saved to Preferences and again when it is read back, so a stored entry that fails the
 * check is never returned. isAllowedFolder is also public for checking a single folder.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.preferences.Preferences;
import com.google.common.collect.Sets;

import java.io.File;
import java.util.Set;

import org.apache.commons.lang3.SystemUtils;
import org.jetbrains.annotations.NotNull;

public class HandHistoryFolders {
    private HandHistoryFolders() {
    }

    public static Set<String> getAllowedHandHistoryFolders() {
        return filterExistingFolders(Preferences.getInstance().getHandHistoryFolders());
    }

    public static void saveHandHistoryFolders(Set<String> stringFolders) {

        Set<String> additionalFoldersToRemove = filterExistingFolders(stringFolders);
        Preferences.getInstance().setHandHistoryFolders(additionalFoldersToRemove);
    }

    private static @NotNull Set<String> filterExistingFolders(Set<String> stringFolders) {
        // A LinkedHashSet keeps the caller's order and drops duplicate path strings. An empty
        // input gives an empty set.
        Set<String> handHistoryFolders = Sets.newLinkedHashSet();
        for (String folderToConsider : stringFolders) {
            if (isAllowedFolder(new File(folderToConsider))) {
                handHistoryFolders.add(folderToConsider);
            }
        }
        return handHistoryFolders;
    }

    public static boolean isAllowedFolder(File folder) {
        // The checks use File.equals on the path as written, with no canonicalisation, so only
        // these exact spellings are rejected.
        if (SystemUtils.IS_OS_WINDOWS && folder.equals(new File("C:\\"))) {
            return false;
        }

        // Home, Documents and Desktop are all resolved against the current user's home directory.
        if (folder.equals(SystemUtils.getUserHome())) {
            return false;
        }

        if (folder.equals(getDocumentsFolder())) {
            return false;
        }

        if (folder.equals(getDesktopFolder())) {
            return false;
        }

        return true;
    }

    @NotNull
    private static File getDocumentsFolder() {
        return new File(SystemUtils.getUserHome(), "Documents");
    }

    @NotNull
    private static File getDesktopFolder() {
        return new File(SystemUtils.getUserHome(), "Desktop");
    }
}
