/*
 * Wraps Windows-specific calls made through JNA and process execution. It holds a snapshot of
 * installed program names read from the registry uninstall keys, lookups for windows and
 * processes, and helpers that run Explorer, an elevated copy and systeminfo. The installed-program
 * set is built once when the class loads and never refreshed, so programs installed later are not
 * seen by this JVM. closeDuplicateClients combines WinWindowsGetter's window lists with
 * PidScanner's process-to-client map to choose the windows it raises.
 */
package com.ixmemex.evlador.util;

import com.ixmemex.evlador.hud.OsWindow;
import com.ixmemex.evlador.hud.WinWindowsGetter;
import com.ixmemex.evlador.jna.PidScanner;
import com.ixmemex.evlador.jna.ProcessIdToPokerRoomClientMap;
import com.ixmemex.evlador.loader.PokerRoomInfo;
import com.ixmemex.evlador.loader.PokerSiteRegistry;
import com.ixmemex.evlador.loader.PokerRoomClient;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.evlador.parser.logger.Log;
import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.Shell32;
import com.sun.jna.platform.win32.Shell32Util;
import com.sun.jna.platform.win32.ShlObj;
import com.sun.jna.platform.win32.User32;
import com.sun.jna.platform.win32.Win32Exception;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.platform.win32.WinReg;
import com.sun.jna.platform.win32.WinUser;
import com.sun.jna.ptr.IntByReference;
import com.sun.management.OperatingSystemMXBean;
import lombok.SneakyThrows;
import org.apache.commons.lang3.SystemUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.apache.commons.lang3.StringUtils;

public class WindowsHelper {

    /**
     * Filled once during class initialisation and empty on any OS other than Windows.
     */
    private static final Set<String> installedPrograms = loadInstalledPrograms();

    private WindowsHelper() {
    }

    public static File getDesktopFolder() {
        return new File(Shell32Util.getFolderPath(ShlObj.CSIDL_DESKTOPDIRECTORY));
    }

    /**
     * Casts to com.sun.management's bean to read total physical memory in bytes. formatted=true
     * passes the value through FileSizes, and false returns the raw count as text, such as
     * "17179869184".
     */
    public static String getTotalPhysicalMemory(boolean formatted) {
        long totalPhysicalMemory = ((OperatingSystemMXBean)ManagementFactory.getOperatingSystemMXBean()).getTotalPhysicalMemorySize();
        if (formatted) {
            return FileSizes.formatBytes(totalPhysicalMemory);
        } else {
            return "" + totalPhysicalMemory;
        }
    }

    /**
     * A trailing "*" means a prefix match, so "Client*" matches any installed name starting with
     * "Client". Without it, the name must match exactly, case included.
     */
    public static boolean isInstalledProgram(String programName) {
        if (programName.endsWith("*")) {
            String prefix = StringUtils.removeEnd(programName, "*");
            for (String installedProgram : installedPrograms) {
                if (installedProgram.startsWith(prefix)) {
                    return true;
                }
            }
            return false;
        } else {
            return installedPrograms.contains(programName);
        }
    }

    private static ImmutableSet<String> loadInstalledPrograms() {
        // The uninstall keys live in the Windows registry; elsewhere no program is listed.
        if (!SystemUtils.IS_OS_WINDOWS) {
            return ImmutableSet.of();
        }
        Set<String> names = new HashSet<>();
        names.addAll(readUninstallKeyNames(WinReg.HKEY_CURRENT_USER, "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall"));
        names.addAll(readUninstallKeyNames(WinReg.HKEY_LOCAL_MACHINE, "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall"));
        names.addAll(readUninstallKeyNames(WinReg.HKEY_LOCAL_MACHINE, "SOFTWARE\\Wow6432Node\\Microsoft\\Windows\\CurrentVersion\\Uninstall"));
        return ImmutableSet.copyOf(names);
    }

    /**
     * A null handle gives -1; otherwise it returns the process ID written by
     * GetWindowThreadProcessId.
     */
    public static int getProcessId(WinDef.HWND hWnd) {
        if (hWnd == null) {
            return -1;
        }
        IntByReference pid = new IntByReference();
        User32.INSTANCE.GetWindowThreadProcessId(hWnd, pid);
        return pid.getValue();
    }

    private static Set<String> readUninstallKeyNames(WinReg.HKEY rootKey, String keyPath) {
        String[] keys;
        try {
            keys = Advapi32Util.registryGetKeys(rootKey, keyPath);
        } catch (Win32Exception e) {
            // A missing key gives an empty set quietly. Other registry errors are logged as
            // warnings and also give an empty set, so one unreadable root does not stop the other
            // two.
            if (e.getHR().longValue() == -2147024894L) {
                return ImmutableSet.of(); // ERROR_FILE_NOT_FOUND
            } else {
                Log.warning("Unable to query registry for root=" + rootKey + " path=" + keyPath + " :" + e.getMessage() + " (" + e.getHR().intValue() + ")");
                return ImmutableSet.of();
            }
        }
        Set<String> names = new HashSet<>();
        for (String key : keys) {
            String path2 = keyPath + "\\" + key;
            String displayName = null;
            // A subkey with no DisplayName value falls back to the subkey name itself, so every
            // readable subkey adds exactly one entry.
            try {
                if (Advapi32Util.registryValueExists(rootKey, path2, "DisplayName")) {
                    displayName = Advapi32Util.registryGetStringValue(rootKey, path2, "DisplayName");
                } else {
                    displayName = key;
                }
            } catch (RuntimeException e) {
                // A subkey that fails to read is logged and skipped, and the loop goes on with the
                // rest.
                Log.warning("Unable to read registry subkey root=" + rootKey + " path=" + path2 + " :" + e.getMessage());
                continue;
            }
            names.add(displayName);
        }
        return ImmutableSet.copyOf(names);
    }

    /**
     * For each window belonging to a running client, every poker window listed after it in
     * allWindows gets setAlwaysOnTop. A poker window that follows several client windows is added
     * once per such window, so the result depends on the order enumerateWindows returns.
     */
    public static void closeDuplicateClients() {
        List<OsWindow> allWindows = WinWindowsGetter.enumerateWindows(true);
        ImmutableList<OsWindow> runningClients = filterRunningClients(allWindows, PidScanner.getInstance().getProcessIdToPokerRoomClientMap());
        ImmutableList<OsWindow> pokerRoomWindows = WinWindowsGetter.getPokerWindows();
        List<OsWindow> windowsToBeMinimized = new ArrayList<>();
        for (int i = 0; i < allWindows.size(); i++) {
            if (runningClients.contains(allWindows.get(i))) {
                for (int j = i + 1; j < allWindows.size(); j++) {
                    OsWindow otherWindow = allWindows.get(j);
                    if (pokerRoomWindows.contains(otherWindow)) {
                        windowsToBeMinimized.add(otherWindow);
                    }
                }
            }
        }
        if (!windowsToBeMinimized.isEmpty()) {
            for (OsWindow window : windowsToBeMinimized) {
                window.setAlwaysOnTop();
            }
        }
    }

    /**
     * Keeps windows whose process ID maps to a known client, whose client resolves to a registered
     * site, and that match that site's window rules, in allWindows order.
     */
    private static ImmutableList<OsWindow> filterRunningClients(Iterable<OsWindow> allWindows, final ProcessIdToPokerRoomClientMap clientIds) {
        return ImmutableList.copyOf(StreamSupport.stream(allWindows.spliterator(), false).filter(osWindow -> {
            PokerRoomClient roomClient = clientIds.get(osWindow.getPid());
            if (roomClient == null) {
                return false;
            }
            PokerRoomInfo pokerRoom = PokerSiteRegistry.getInstance().findSite(roomClient);
            return pokerRoom != null && osWindow.matchesWindow(pokerRoom);
        }).collect(Collectors.toList()));
    }

    /**
     * Opens a file-Explorer window for the specified path and selects the file.
     *
     * @param path the path
     */
    public static void openInExplorer(String path) throws IOException {
        // Runs Explorer with /select, so the folder opens with the file highlighted.
        Runtime.getRuntime().exec("explorer.exe /select," + path);
    }

    /**
     * SneakyThrows lets the IOException below leave the method without a throws clause.
     */
    @SneakyThrows
    public static void elevatedCopy(File fromFile, File toFile) {
        String command = "cmd.exe";
        String arguments = String.format("/c copy \"%s\" \"%s\"", fromFile, toFile);
        Log.info("Attempting to elevate command: " + command + " " + arguments);
        // The "runas" verb asks Windows to run cmd.exe elevated, which can show a consent prompt,
        // and SW_HIDE keeps the console hidden. The copy runs in that separate process, and
        // ShellExecute does not wait for it.
        int returnCode = Shell32.INSTANCE.ShellExecute(null, "runas", command, arguments, null, WinUser.SW_HIDE).intValue();
        Log.info("Elevation attempt returned " + returnCode);
        // ShellExecute reports success with values above 32; 32 or less is an error code and
        // becomes an IOException.
        if (returnCode <= 32) {
            throw new IOException("Failed to execute elevated cmd shell. Error code: " + returnCode);
        }
    }

    /**
     * Looks in systeminfo's output for the first line starting with "OS Name:" in any case and
     * returns the trimmed text after its first colon. If no such line appears or the command
     * fails, it returns the os.name system property.
     */
    public static String getOsName() {
        try {
            Process p = Runtime.getRuntime().exec("systeminfo");
            BufferedReader bufReader = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line;
            while ((line = bufReader.readLine()) != null) {
                if (line.toLowerCase().startsWith("os name:")) {
                    return line.split(":")[1].trim();
                }
            }
        } catch (Exception e) {
            Log.error("Error checking OS version: " + e.getMessage());
        }

        return System.getProperty("os.name");
    }

}
