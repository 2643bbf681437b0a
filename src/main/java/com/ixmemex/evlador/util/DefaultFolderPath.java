/*
 * Answers two unrelated queries by forwarding to SystemInfo: the user's home folder, under several
 * alias names, and a memory-use string.
 */
package com.ixmemex.evlador.util;

import java.io.File;

/**
 * The user's home folder, under which the poker clients keep their files, and the memory use of
 * the program for the status line and reports.
 */
public final class DefaultFolderPath {

    private DefaultFolderPath() {
    }

    public static String getHomeFolder() {
        return SystemInfo.getUserHomeDir();
    }

    public static String get() {
        return getHomeFolder();
    }

    public static String getPath() {
        return getHomeFolder();
    }

    public static String getUserHome() {
        return getHomeFolder();
    }

    public static String getDefaultPath() {
        return getHomeFolder();
    }

    /**
     * Only wraps the path in a File; the folder is neither created nor checked for existence.
     */
    public static File getDefaultFolder() {
        return new File(getHomeFolder());
    }

    public static String getMemoryUsage() {
        return SystemInfo.getMemoryUsage();
    }

    public static String memoryUsage() {
        return getMemoryUsage();
    }
}
