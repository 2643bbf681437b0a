/*
 * Windows helpers built on JNA: a registry-based check of installed apps, window and process
 * lookups, an elevated file copy, and readers for the OS version and processor architecture. The
 * installed-app names are read from three uninstall registry keys once, when the class is
 * initialized. Every isInstalledApp call checks that fixed snapshot, so software installed later
 * is not seen by this class. Version and architecture values are gathered from the registry and
 * environment and handed to OsVersionFormatter. The private registry readers turn a missing or
 * unreadable value into null or 0 rather than an exception.
 */
package com.ixmemex.evlador.util;

import com.ixmemex.evlador.hud.OsWindow;
import com.ixmemex.evlador.hud.WinWindowsGetter;
import com.ixmemex.evlador.jna.PidScanner;
import com.ixmemex.evlador.jna.ProcessIdToPokerRoomClientMap;
import com.ixmemex.evlador.loader.PokerRoomClient;
import com.ixmemex.evlador.loader.PokerRoomInfo;
import com.ixmemex.evlador.loader.PokerRoomRegistry;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.evlador.parser.logger.Log;
import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.Shell32;
import com.sun.jna.platform.win32.Shell32Util;
import com.sun.jna.platform.win32.ShlObj;
import com.sun.jna.platform.win32.User32;
import com.sun.jna.platform.win32.Win32Exception;
import com.sun.jna.platform.win32.WinDef.HWND;
import com.sun.jna.platform.win32.WinReg.HKEY;
import com.sun.jna.ptr.IntByReference;
import com.sun.management.OperatingSystemMXBean;
import lombok.SneakyThrows;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;

import static com.sun.jna.platform.win32.WinReg.HKEY_CURRENT_USER;
import static com.sun.jna.platform.win32.WinReg.HKEY_LOCAL_MACHINE;
import static java.util.stream.Collectors.toList;
import static org.apache.commons.lang3.SystemUtils.IS_OS_WINDOWS;

public class WindowsSystemUtils {

    private static final Set<String> installedApps = loadInstalledApps();

    private WindowsSystemUtils() {
    }

    public static File getDesktopFolder() {
        return new File(Shell32Util.getFolderPath(ShlObj.CSIDL_DESKTOPDIRECTORY));
    }

    /**
     * With round false, the raw byte count is returned as a decimal string. The cast to the
     * com.sun.management bean is needed for getTotalPhysicalMemorySize.
     */
    public static String getTotalPhysicalMemory(boolean round) {
        OperatingSystemMXBean bean = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        long value = bean.getTotalPhysicalMemorySize();
        return round ? StreamUtils.formatBytes(value) : value + "";
    }

    /**
     * Matching is case-sensitive, and a null appName throws NullPointerException. Example: "Foo*"
     * matches an installed "Foo Client 2", and "*" alone matches any entry whenever the set is
     * non-empty.
     */
    public static boolean isInstalledApp(final String appName) {

        //
        // A name ending with * matches any installed app whose name starts with the part before the *
        //
        if (appName.endsWith("*")) {
            String searchName = StringUtils.removeEnd(appName, "*");
            for (String installedApp1 : installedApps) {
                if (installedApp1.startsWith(searchName)) {
                    return true;
                }
            }
            return false;
        }

        return installedApps.contains(appName);
    }

    private static ImmutableSet<String> loadInstalledApps() {

        Set<String> installedApps1 = new HashSet<>();
        installedApps1.addAll(readUninstallDisplayNames(
            HKEY_CURRENT_USER,
            "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall"));
        installedApps1.addAll(readUninstallDisplayNames(
            HKEY_LOCAL_MACHINE,
            "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall"));
        installedApps1.addAll(readUninstallDisplayNames(
            HKEY_LOCAL_MACHINE,
            "SOFTWARE\\Wow6432Node\\Microsoft\\Windows\\CurrentVersion\\Uninstall"));
        return ImmutableSet.copyOf(installedApps1);
    }

    /**
     * A null handle gives -1 without calling User32. Otherwise, the owning process id written into
     * ref is returned, and the thread id that the call returns is ignored.
     */
    public static int getWindowProcessId(HWND hwnd) {
        if (hwnd == null) {
            return -1;
        }
        IntByReference ref = new IntByReference();
        User32.INSTANCE.GetWindowThreadProcessId(hwnd, ref);
        return ref.getValue();
    }

    private static Set<String> readUninstallDisplayNames(HKEY root, String keyPath) {

        String[] immediateSubKeys;
        try {
            immediateSubKeys = Advapi32Util.registryGetKeys(root, keyPath);
        } catch (Win32Exception win32Exception) {
            // A missing key and any other registry error both give an empty set, but only the
            // other errors are logged. Absent uninstall keys therefore stay quiet.
            if (win32Exception.getHR().longValue() == 0x80070002) {

                //
                // The requested reg key does not exist
                //
                return ImmutableSet.of();
            } else {
                Log.warning("Unable to query registry for root=" + root + " path=" + keyPath + " :" + win32Exception.getMessage() + " (" + win32Exception.getHR().intValue() + ")");
                return ImmutableSet.of();
            }
        }

        Set<String> displayNames = new HashSet<>();
        for (String subKey : immediateSubKeys) {

            String subKeyPath = keyPath + "\\" + subKey;

            String displayName;
            // A subkey that cannot be read is skipped so the other entries are still collected.
            try {
                if (Advapi32Util.registryValueExists(root, subKeyPath, "DisplayName")) {
                    displayName = Advapi32Util.registryGetStringValue(root, subKeyPath, "DisplayName");
                } else {
                    // Entries without a DisplayName are recorded under their subkey name, so the
                    // set can hold key names as well as display names.
                    displayName = subKey;
                }
            } catch (RuntimeException e) {
                Log.warning("Unable to read registry subkey root=" + root + " path=" + subKeyPath + " :" + e.getMessage());
                continue;
            }

            displayNames.add(displayName);
        }
        return ImmutableSet.copyOf(displayNames);
    }

    /**
     * Enumerates visible windows once. For each window that findTablesWithClient kept, it calls
     * keepOnTop on every getPokerWindows window that appears later in that same list. A window
     * found after several kept windows is collected once per kept window, so keepOnTop can run on
     * it more than once. All windows are collected before any keepOnTop call.
     */
    public static void closeDuplicateTables() {

        final ImmutableList<OsWindow> allVisibleWindows = WinWindowsGetter.enumerateWindows(true);
        final ImmutableList<OsWindow> aiAdvisorWindows = findTablesWithClient(
                allVisibleWindows,
                PidScanner.getInstance().getProcessIdToPokerRoomClientMap());
        final ImmutableList<OsWindow> hudWindows = WinWindowsGetter.getPokerWindows();

        final List<OsWindow> windowsToCloseAfterHandlingConcurrentModificationException = new ArrayList<>();
        for (int i = 0; i < allVisibleWindows.size(); i++) {
            OsWindow w1 = allVisibleWindows.get(i);
            if (aiAdvisorWindows.contains(w1)) {
                for (int j = i + 1; j < allVisibleWindows.size(); j++) {
                    OsWindow w2 = allVisibleWindows.get(j);
                    if (hudWindows.contains(w2)) {
                        windowsToCloseAfterHandlingConcurrentModificationException.add(w2);
                    }
                }
            }
        }

        if (!windowsToCloseAfterHandlingConcurrentModificationException.isEmpty()) {
            for (OsWindow osWindow : windowsToCloseAfterHandlingConcurrentModificationException) {
                osWindow.keepOnTop();
            }
        }
    }

    //
    // Keeps the windows owned by a known poker room client process that match that room
    //
    private static ImmutableList<OsWindow> findTablesWithClient(Iterable<OsWindow> osWindows, ProcessIdToPokerRoomClientMap processIdToClientMap) {
        Stream<OsWindow> stream = StreamSupport.stream(osWindows.spliterator(), false);
        // The stream is sequential, and the PokerRoomRegistry lookup runs per window. A window is
        // dropped both when its owner pid has no client and when that client has no registered
        // room.
        return ImmutableList.copyOf(stream
                .filter(osWindow -> {
                    PokerRoomClient pokerRoomClient = processIdToClientMap.get(osWindow.getOwnerPid());
                    if (pokerRoomClient == null) {
                        return false;
                    }
                    PokerRoomInfo pokerRoomInfo = PokerRoomRegistry.getInstance().getRoomFor(pokerRoomClient);
                    return pokerRoomInfo != null && osWindow.matchesDisplay(pokerRoomInfo);
                })
                .collect(toList()));
    }

    /**
     * exec throws IOException only if Explorer cannot be started. It does not wait for Explorer,
     * and the returned Process is not kept.
     */
    public static void revealInExplorer(String filePath) throws IOException {
        // The path is passed as its own argument, so a path containing spaces stays whole.
        Runtime.getRuntime().exec(new String[]{"explorer.exe", "/select,", filePath});
    }

    @SneakyThrows
    public static void copyFileElevated(File from, File to) {

        //
        // The "runas" verb asks for elevation; ShellExecute returns a value greater than 32 on success
        //
        String command = "cmd.exe";
        String arguments = String.format("/c copy \"%s\" \"%s\"", from, to);

        Log.info("Attempting to elevate command: " + command + " " + arguments);
        // SW_HIDE keeps the cmd.exe console window from showing while the copy runs.
        int result = Shell32.INSTANCE.ShellExecute(null, "runas", command, arguments, null, User32.SW_HIDE).intValue();
        Log.info("Elevation attempt returned " + result);

        boolean elevationFailed = result <= 32;
        if (elevationFailed) {
            throw new IOException("Failed to execute elevated cmd shell. Error code: " + result);
        }
    }

    /**
     * Missing registry values arrive as null or 0 and simply drop out of the label. Only an
     * exception escaping the reads or the formatting leads to the os.name fallback, which is also
     * what non-Windows systems get.
     */
    public static String getWindowsVersion() {
        if (!IS_OS_WINDOWS) {
            return System.getProperty("os.name", "");
        }

        try {
            String currentVersionPath = "SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion";
            return OsVersionFormatter.formatWindowsVersion(
                readRegistryString(currentVersionPath, "ProductName"),
                parseBuildNumber(readRegistryString(currentVersionPath, "CurrentBuildNumber")),
                readRegistryString(currentVersionPath, "DisplayVersion"),
                readRegistryString(currentVersionPath, "ReleaseId"),
                readRegistryInt(currentVersionPath, "UBR"),
                System.getProperty("os.name", "Windows"));
        } catch (Exception e) {
            Log.error("Cannot read Windows product version from the registry: " + e.getMessage());
            return System.getProperty("os.name", "");
        }
    }

    public static boolean isRunningWow64() {
        if (!IS_OS_WINDOWS) {
            return false;
        }
        // Windows sets PROCESSOR_ARCHITEW6432 only for a 32-bit process on 64-bit Windows, so a
        // non-blank value means the JVM runs under WOW64.
        return OsVersionFormatter.hasText(System.getenv("PROCESSOR_ARCHITEW6432"));
    }

    /**
     * For a 32-bit JVM on 64-bit Windows, the process variable says "x86" but
     * PROCESSOR_ARCHITEW6432 says "AMD64". That variable is tried first and gives "x86_64". The
     * registry value covers the case where it is unset. Off Windows, os.arch is returned
     * unchanged.
     */
    public static String getProcessorArchitecture() {
        if (!IS_OS_WINDOWS) {
            return SystemUtils.OS_ARCH;
        }

        String wow64Architecture = System.getenv("PROCESSOR_ARCHITEW6432");
        String systemArchitecture = readRegistryString("SYSTEM\\CurrentControlSet\\Control\\Session Manager\\Environment", "PROCESSOR_ARCHITECTURE");
        String processArchitecture = System.getenv("PROCESSOR_ARCHITECTURE");
        String javaProperty = System.getProperty("os.arch", "");
        return OsVersionFormatter.resolveArchitectureWithFallback(wow64Architecture, systemArchitecture, processArchitecture, javaProperty);
    }

    /**
     * Always reads from HKEY_LOCAL_MACHINE. A missing value and any exception both give null,
     * which callers treat as absent.
     */
    private static String readRegistryString(String keyPath, String valueName) {
        try {
            if (!Advapi32Util.registryValueExists(HKEY_LOCAL_MACHINE, keyPath, valueName)) {
                return null;
            }
            return Advapi32Util.registryGetStringValue(HKEY_LOCAL_MACHINE, keyPath, valueName);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Works like readRegistryString but for DWORD values, with 0 standing for missing or
     * unreadable; formatWindowsVersion then leaves out the update revision.
     */
    private static int readRegistryInt(String keyPath, String valueName) {
        try {
            if (!Advapi32Util.registryValueExists(HKEY_LOCAL_MACHINE, keyPath, valueName)) {
                return 0;
            }
            return Advapi32Util.registryGetIntValue(HKEY_LOCAL_MACHINE, keyPath, valueName);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Surrounding whitespace is trimmed. Null or non-numeric text gives 0, which suppresses both
     * the build suffix and the Windows 11 relabel.
     */
    private static int parseBuildNumber(String buildNumber) {
        try {
            return buildNumber == null ? 0 : Integer.parseInt(buildNumber.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Deprecated
    public static String getOsDescription() {
        return getWindowsVersion();
    }
}
