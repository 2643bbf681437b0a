/*
 * Writes a plain-text diagnostic report to the given PrintWriter whenever clearScreen is called.
 * The report covers installed software from three registry uninstall keys, then running processes
 * with their version-info fields, then the top-level entries of a local folder. The sections run
 * in that fixed order, so an exception in one skips the rest; clearScreen then prints the
 * exception and its stack trace, and the writer is flushed either way. Registry failures for a
 * single root or app are printed inline instead and do not stop the report.
 */
package com.ixmemex.evlador.util;

import com.google.common.collect.ImmutableSet;
import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.WinReg.HKEY;

import java.io.File;
import java.io.PrintWriter;
import java.util.Set;
import java.util.TreeMap;

import static com.sun.jna.platform.win32.WinReg.HKEY_CURRENT_USER;
import static com.sun.jna.platform.win32.WinReg.HKEY_LOCAL_MACHINE;
import static java.lang.System.getenv;

public class SystemInternalsLogger2 extends ConsoleScreen {

    private final PrintWriter writer;
    /**
     * Only registry values with exactly these names, compared case-sensitively, are printed for
     * each uninstall entry; all other values are left out.
     */
    private final static Set<String> displayFieldNames = ImmutableSet.of(
            "InstallLocation",
            "InstallDate",
            "Publisher",
            "DisplayVersion",
            "DisplayName",
            "DisplayIcon",
            "UninstallString");

    protected SystemInternalsLogger2(PrintWriter w) {
        super(w);
        writer = w;
    }

    @Override public void clearScreen() {
        try {
            writeInstalledSoftware();
            writeProcesses();
            writeFiles();
        } catch (Exception e) {
            writer.println("Unable to log all system internals: " + e);
            e.printStackTrace(writer);
        } finally {
            writer.flush();
        }
    }

    private void writeProcesses() {
        writer.println("Processes");
        writer.println("=============================");
        com.ixmemex.evlador.process.ProcessInfo2.getProcesses().forEach(winProcess -> {
            // The pid is right-aligned in five columns. A version-info field for which get returns
            // null prints as the text null.
            writer.printf("%5d %s\n", winProcess.getPid(), winProcess.getName());
            writer.println("  copyright = " + winProcess.getVersionInfo().get("LegalCopyright"));
            writer.println("  fileDescription = " + winProcess.getVersionInfo().get("FileDescription"));
            writer.println("  productName = " + winProcess.getVersionInfo().get("ProductName"));
        });
        writer.println("=============================");
        writer.println();
    }

    private void writeFiles() {
        File folder;
        // Falls back to ProgramFiles when LOCALAPPDATA is absent; if that is also unset, new
        // File(null) throws and clearScreen logs it.
        if (getenv().containsKey("LOCALAPPDATA")) {
            String value = getenv("LOCALAPPDATA");
            folder = new File(value);
        } else {
            String value = getenv("ProgramFiles");
            folder = new File(value);
        }
        writer.println("Files in " + folder);
        writer.println("=============================");
        // listFiles returns null when the path is not a readable directory, and that case prints
        // an empty list. Entries are listed one level deep, not recursively.
        File[] files = folder.listFiles();
        for (File file : files != null ? files : new File[0]) {
            writer.println(file + " (" + (file.isDirectory() ? "Folder" : "File") + ")");
        }
        writer.println("=============================");
        writer.println();
    }

    private void writeInstalledSoftware() {
        writer.println("Installed Software");
        writer.println("=============================");
        writeUninstallRoot("Current User", HKEY_CURRENT_USER, "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall");
        writeUninstallRoot("Local Machine", HKEY_LOCAL_MACHINE, "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall");
        // The Wow6432Node key holds the uninstall entries of 32-bit programs on 64-bit Windows, so
        // both views are listed, each under the "Local Machine" label.
        writeUninstallRoot("Local Machine", HKEY_LOCAL_MACHINE, "SOFTWARE\\Wow6432Node\\Microsoft\\Windows\\CurrentVersion\\Uninstall");
        writer.println("=============================");
        writer.println();
    }

    private void writeUninstallRoot(String root, HKEY hkey, String keyPath) {

        String[] keys;
        try {
            keys = Advapi32Util.registryGetKeys(hkey, keyPath);
        } catch (Exception e) {
            writer.println("Unable to get registry keys for root={" + root + "}, keyPath={" + keyPath + "}: " + e.getMessage());
            return;
        }

        for (String key : keys) {
            writeAppValues(root, hkey, keyPath, key);
        }

        writer.println();
    }

    private void writeAppValues(String root, HKEY hkey, String keyPath, String key) {
        writer.println("  App name = " + key);
        TreeMap<String, Object> values;
        try {
            // registryGetValues returns a TreeMap, so the kept values print in sorted name order.
            // A failure for one app prints a message, and writeUninstallRoot moves on to the next
            // key.
            values = Advapi32Util.registryGetValues(hkey, keyPath + "\\" + key);
        } catch (Exception e) {
            writer.println("Unable to get registry values for root={" + root + "}, keyPath={" + keyPath + "}, key={" + key + "}: " + e.getMessage());
            return;
        }
        for (String name : values.keySet()) {
            if (displayFieldNames.contains(name)) {
                writer.println("    " + name + " = " + values.get(name));
            }
        }
        writer.println();
    }
}
