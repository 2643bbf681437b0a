/*
 * Static helpers over the set of database folders kept in Preferences. Adding a folder skips
 * case-insensitive duplicates. Saving passes the set through filterExistingFolders before storing
 * it.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.preferences.Preferences;
import com.google.common.collect.Sets;

import java.io.File;
import java.util.Set;

public class DatabaseFolders {
    private DatabaseFolders() {
    }

    public static Set<String> getDatabaseFolders() {
        return Preferences.getInstance().getDatabaseFolders();
    }

    public static boolean addDatabaseFolder(String folderPath) {

        Set<String> existingFolders = getDatabaseFolders();
        boolean addFolder = true;
        // A linked set keeps the stored order and appends the new folder last.
        Set<String> filteredFolders = Sets.newLinkedHashSet();

        for (String pathInPreferences : existingFolders) {
            // The match ignores case, so adding C:\Data when c:\data is stored returns false and
            // saves nothing.
            if (pathInPreferences.equalsIgnoreCase(folderPath)) {
                addFolder = false;
            }

            filteredFolders.add(pathInPreferences);
        }

        if (addFolder) {
            filteredFolders.add(folderPath);
            saveDatabaseFolders(filteredFolders);
        }

        // The result is true only when the folder was new and the set was saved.
        return addFolder;
    }

    public static void saveDatabaseFolders(Set<String> folders) {
        // Only the folders that pass isValidFolder are stored.
        Preferences.getInstance().setDatabaseFolders(filterExistingFolders(folders));
    }

    private static Set<String> filterExistingFolders(Set<String> folders) {
        Set<String> filteredFolders = Sets.newLinkedHashSet();

        for (String folderPath : folders) {
            if (isValidFolder(new File(folderPath))) {
                filteredFolders.add(folderPath);
            }
        }
        return filteredFolders;
    }

    public static boolean isValidFolder(File file) {
        return true;
    }
}
