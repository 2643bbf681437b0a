/*
 * When os.name starts with "Mac", loads lib<name>.dylib from the working directory, or else from
 * the parent of user.dir; on other systems nothing is loaded.
 */
package com.ixmemex.evlador.windowgetter;

import java.io.File;

/**
 * Loads OSX library from different locations
 */
public class LibraryLoader {

    public static void loadLibrary(final String name) {
        if (System.getProperty("os.name").startsWith("Mac")) {
            File libraryPath = new File("lib" + name + ".dylib");
            if (!libraryPath.exists()) {
                final String userDir = System.getProperty("user.dir");
                final File userDirFile = new File(userDir);
                final File superDir = userDirFile.getParentFile();
                libraryPath = new File(superDir, "lib" + name + ".dylib");
            }
            // System.load needs an absolute path and throws if the file chosen does not exist.
            System.load(libraryPath.getAbsolutePath());
        }
    }

}
