/*
 * Groups macOS helpers: finding installed apps, revealing files in Finder, locating user folders,
 * reading hardware and OS facts through the sysctl command, and registering the app's desktop
 * handlers. The sysctl queries each start a process and read only its first output line, returning
 * null or a fallback when that fails. setDefaultMenuBar catches and logs any failure, while
 * installMacHandlers checks support only for opening files.
 */
package com.ixmemex.evlador.util;

import com.apple.eio.FileManager;
import com.ixmemex.evlador.gui.MenuBars;
import com.ixmemex.evlador.handlers.AboutHandler;
import com.ixmemex.evlador.handlers.AppEventHandler;
import com.ixmemex.evlador.handlers.PreferencesHandler;
import com.ixmemex.evlador.handlers.QuitHandler;
import com.ixmemex.evlador.hudconfig.HudConfigFiles;
import com.ixmemex.evlador.jna.mac.LaunchServices;
import com.evlador.parser.logger.Log;

import lombok.SneakyThrows;

import java.awt.Window;
import java.awt.desktop.QuitStrategy;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.NumberFormat;
import java.util.Locale;

import org.apache.commons.lang3.SystemUtils;
import org.jetbrains.annotations.NotNull;

public class MacSupport {
    public static final int DEFAULT_VALUE = 23;

    /**
     * Example for "Foo": checks /Applications/Foo.app, then "Foo .app", then "Foo 2.app" and
     * "Foo-2.app" up to 9, and only then asks Launch Services for "Foo.app". Any Throwable, errors
     * included, gives false with a warning.
     */
    public static boolean isAppInstalled(String bundleName) {
        try {
            // First priority - check if app exists in /Applications
            if (existsInApplications(bundleName)) {
                return true;
            }
            if (existsInApplications(bundleName + " ")) {
                return true;
            }

            for (int i = 2; i < 10; i++) {
                if (existsInApplications(bundleName + " " + i)) {
                    return true;
                }
                if (existsInApplications(bundleName + "-" + i)) {
                    return true;
                }
            }

            // Second priority - ask Launch Services
            return LaunchServices.isInstalled(bundleName + ".app");
        } catch (Throwable t) {
            Log.warning("Could not query Launch Services for '" + bundleName + "': " + t.getMessage());
            return false;
        }
    }

    private static boolean existsInApplications(String bundleName) {
        return new File("/Applications/" + bundleName + ".app").exists();
    }

    @SneakyThrows
    public static void revealInFinder(String filePath) {
        FileManager.revealInFinder(new File(filePath));
    }

    public static File getDesktopDir() throws FileNotFoundException {
        return getUserDirectory("Desktop");
    }

    public static File getDownloadsDir() throws FileNotFoundException {
        return getUserDirectory("Downloads");
    }

    public static File getDocumentsDir() throws FileNotFoundException {
        return getUserDirectory("Documents");
    }

    public static File getAppSupportDir() throws FileNotFoundException {
        // File(parent, child) treats the leading slash as part of a path under the home folder,
        // giving ~/Library/Application Support.
        return getUserDirectory("/Library/Application Support");
    }

    /**
     * Throws FileNotFoundException with the absolute path when nothing exists there. It checks
     * only existence, not that the path is a folder.
     */
    @NotNull
    private static File getUserDirectory(String dirName) throws FileNotFoundException {
        final String userDir = System.getProperty("user.home");
        File directory = new File(userDir, dirName);
        if (!directory.exists()) {
            throw new FileNotFoundException(directory.getAbsolutePath());
        } else {
            return directory;
        }
    }

    /**
     * Reads one line from "sysctl -an hw.memsize" as a byte count. Example: 17179869184 divided by
     * 1073741824 gives "16 GB", and integer division drops any fraction. Any failure, including no
     * output, returns a string starting "Can't be determined:" instead of throwing.
     */
    public static String getSystemMemory(boolean returnAsGigabytes) {
        try {
            ProcessBuilder probuilder = new ProcessBuilder("sysctl", "-an", "hw.memsize");
            Process process = probuilder.start();
            InputStream in = process.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            String line = reader.readLine();
            long value = Long.parseLong(line);
            if (returnAsGigabytes) {
                long bytesPerGigabyte = 1024 * 1024 * 1024;
                return NumberFormat.getIntegerInstance(Locale.US).format(value / bytesPerGigabyte) + " GB";
            } else {
                return value + "";
            }
        } catch (Exception e) {
            return "Can't be determined: " + e;
        }
    }

    /**
     * Returns the trimmed first output line, or null when there is no output or the process fails.
     * The exit code is not checked.
     */
    private static String sysctl(String key) {
        try {
            ProcessBuilder probuilder = new ProcessBuilder("sysctl", "-n", key);
            Process process = probuilder.start();
            InputStream in = process.getInputStream();
            String line = new BufferedReader(new InputStreamReader(in)).readLine();
            return line == null ? null : line.trim();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Only the exact output "1" counts; a missing key yields null and therefore false.
     */
    public static boolean isTranslated() {
        if (!SystemUtils.IS_OS_MAC) return false;
        return "1".equals(sysctl("sysctl.proc_translated"));
    }

    /**
     * Prefers the sysctl product version, falls back to the os.version property, and returns ""
     * off macOS.
     */
    public static String getOsVersion() {
        if (!SystemUtils.IS_OS_MAC) return "";
        String v = sysctl("kern.osproductversion");
        if (v != null && !v.isEmpty()) return v;
        return System.getProperty("os.version", "");
    }

    /**
     * A translated process reports arm64 even though the JVM itself is x86_64; otherwise os.arch
     * is returned unchanged.
     */
    public static String getArchitecture() {
        if (!SystemUtils.IS_OS_MAC) return SystemUtils.OS_ARCH;
        if (isTranslated() || "1".equals(sysctl("hw.optional.arm64"))) {
            return "arm64";
        }
        return System.getProperty("os.arch");
    }

    /**
     * Each file the system asks the app to open is passed to HudConfigFiles.queueOrLoad; that
     * handler is set only when APP_OPEN_FILE is supported.
     */
    public static void installMacHandlers(Window mainWindow) {
        java.awt.Desktop.getDesktop().setAboutHandler(new AboutHandler(mainWindow));
        java.awt.Desktop.getDesktop().setQuitHandler(new QuitHandler());
        java.awt.Desktop.getDesktop().setQuitStrategy(QuitStrategy.NORMAL_EXIT);
        java.awt.Desktop.getDesktop().setPreferencesHandler(new PreferencesHandler());
        java.awt.Desktop.getDesktop().addAppEventListener(new AppEventHandler(mainWindow));
        if (java.awt.Desktop.getDesktop().isSupported(java.awt.Desktop.Action.APP_OPEN_FILE)) {
            java.awt.Desktop.getDesktop().setOpenFileHandler(
                    o -> o.getFiles().forEach(HudConfigFiles::queueOrLoad));
        }
    }

    public static void setDefaultMenuBar() {
        try {
            java.awt.Desktop.getDesktop().setDefaultMenuBar(MenuBars.createMenuBar());
        } catch (Exception e) {
            Log.warning("Can't set default menu bar: " + e);
        }
    }
}
