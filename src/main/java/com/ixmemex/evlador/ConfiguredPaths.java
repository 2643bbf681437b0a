/*
 * Loads and saves the hand history folder list through Preferences. Folders are passed through
 * isAllowedFolder both on load and on save. Despite its name, filterExisting does not check that a
 * folder exists. It only drops the Windows C:\ root, the user home, and the home's Documents and
 * Desktop folders.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.preferences.Preferences;
import com.google.common.collect.Sets;

import java.io.File;
import java.util.Set;

import org.apache.commons.lang3.SystemUtils;
import org.jetbrains.annotations.NotNull;

public class ConfiguredPaths {

    private ConfiguredPaths() {
    }

    public static Set<String> loadFolders() {
        return filterExisting(Preferences.getInstance().getHandHistoryFolders());
    }

    public static void saveFolders(Set<String> folders) {
        folders = filterExisting(folders);
        Preferences.getInstance().setHandHistoryFolders(folders);
    }

    @NotNull
    private static Set<String> filterExisting(Set<String> folders) {
        // A linked set keeps the caller's order and drops duplicate path strings.
        Set<String> cleaned = Sets.newLinkedHashSet();

        for (String folderPath : folders) {
            if (isAllowedFolder(new File(folderPath))) cleaned.add(folderPath);
        }
        return cleaned;
    }

    public static boolean isAllowedFolder(File folder) {
        // File.equals compares whole paths, so only these exact folders are rejected; a subfolder
        // such as the home's Documents\Hands is allowed.
        if (SystemUtils.IS_OS_WINDOWS && folder.equals(new File("C:\\"))) return false;
        if (folder.equals(SystemUtils.getUserHome())) return false;
        if (folder.equals(documentsFolder())) return false;
        if (folder.equals(desktopFolder())) return false;
        return true;
    }

    @NotNull
    private static File documentsFolder() {
        return new File(SystemUtils.getUserHome(), "Documents");
    }

    @NotNull
    private static File desktopFolder() {
        return new File(SystemUtils.getUserHome(), "Desktop");
    }
}
