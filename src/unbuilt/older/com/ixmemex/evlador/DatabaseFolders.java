/*
 * Reads and writes the database folder set held by the Preferences singleton. The setter passes
 * every path through isValidFolder and stores the accepted paths in the caller's iteration order.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.preferences.Preferences;
import com.google.common.collect.Sets;

import java.io.File;
import java.util.Set;

/**
 * Static helpers around the database folder set kept in preferences.
 */
public class DatabaseFolders {

    /**
     * Private so the class is used only through its static methods.
     */
    private DatabaseFolders() {
    }

    public static Set<String> getDatabaseFolders2 () {
        // Returns whatever Preferences holds, with no filtering on read.
        return Preferences.getInstance().getDatabaseFolders();
    }

    public static void setDatabaseFolders2(Set<String> databaseFolders) {
        Set<String> onlyExistingFolders = filterExistingFolders(databaseFolders);
        Preferences.getInstance().setDatabaseFolders(onlyExistingFolders);
    }

    /**
     * Builds a new insertion-ordered set and leaves the input unchanged.
     */
    private static Set<String> filterExistingFolders(Set<String> databaseFolders) {
        Set<String> onlyExistingFolders = Sets.newLinkedHashSet();
        // A null set throws NullPointerException here, before preferences are touched.
        for (String aStringPath : databaseFolders) {
            File folder = new File(aStringPath);
            if (isValidFolder(folder)) {
                onlyExistingFolders.add(aStringPath);
            }
        }
        return onlyExistingFolders;
    }


    public static boolean isValidFolder(File maybeGoodFolder) {
        return true;
    }

}
