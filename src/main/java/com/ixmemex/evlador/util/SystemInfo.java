package com.ixmemex.evlador.util;

import com.evlador.parser.logger.Log;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileStore;
import java.nio.file.Files;

import lombok.Lombok;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.SystemUtils;
import org.jetbrains.annotations.NotNull;

public final class SystemInfo {

    public static String getUserHomeDir() {
        return System.getProperty("user.home");
    }

    /**
     * how much memory is this jre using?
     *
     * @return a display string
     */
    @NotNull
    public static String getMemoryUsage() {

        // Used memory is shown as total minus free; total is the heap reserved so far, and max is
        // the limit it can grow to.
        long max = Runtime.getRuntime().maxMemory();
        long free = Runtime.getRuntime().freeMemory();
        long total = Runtime.getRuntime().totalMemory();

        return FileUtils.byteCountToDisplaySize(total - free) +
                " of " +
                FileUtils.byteCountToDisplaySize(total) +
                " (max " +
                FileUtils.byteCountToDisplaySize(max) +
                ")";
    }

    /**
     * Gets the usable space, in kilobytes, of the <code>FileStore</code> holding the given file.
     */
    public static long getUsableSpace(File file) throws IOException {
        FileStore store = Files.getFileStore(file.toPath());
        long space = store.getUsableSpace();
        // Integer division by 1024 truncates, so 1500 bytes reports as 1 KB.
        return space / 1024;
    }

    public static long getHomeUsableSpace() {
        try {
            FileStore store = Files.getFileStore(SystemUtils.getUserHome().toPath());
            long space = store.getUsableSpace();
            return space / 1024;
        } catch (IOException e) {
            // Wraps nothing; the IOException is rethrown without being declared.
            throw Lombok.sneakyThrow(e);
        }
    }

    /**
     * Returns null when the lookup fails; Windows asks the shell, any other system looks for the
     * Desktop folder in the home directory.
     */
    public static File getDesktopDirectory() {
        try {
            if (!SystemUtils.IS_OS_WINDOWS) {
                return MacSupport.getDesktopDir();

            } else {
                return WindowsHelper.getDesktopFolder();
            }
        } catch (Exception e) {
            Log.warning("can't find path to user desktop: " + e);
            return null;
        }
    }

    /**
     * The JVM's architecture, with amd64 named x86_64 as on macOS.
     */
    public static String arch() {
        return normalizeArch(System.getProperty("os.arch"));
    }

    /**
     * The 64-bit Windows architecture a 32-bit process runs under (PROCESSOR_ARCHITEW6432), or null.
     */
    public static String wow64Arch() {
        return normalizeArch(System.getenv("PROCESSOR_ARCHITEW6432"));
    }

    private static String normalizeArch(String arch) {
        return arch != null && arch.equalsIgnoreCase("amd64") ? "x86_64" : arch;
    }

    public static void printUsableSpace(String[] args) throws IOException {
        // Prints the usable space, in kilobytes, of the drive holding the database directory.
        System.out.println(getUsableSpace(new File(AppSettings.DATABASE_DIR)));
    }


}
