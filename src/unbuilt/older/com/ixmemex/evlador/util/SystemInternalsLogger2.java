/*
 * Writes a Windows system report to a PrintWriter when clearScreen is called. The report lists
 * installed software from the three registry uninstall roots, then running processes with version
 * details, then the contents of one local folder. An exception stops the remaining sections and is
 * written with its stack trace. The writer is flushed in every case.
 */
package com.ixmemex.evlador.util;

import com.ixmemex.evlador.process.OSProcess;
import com.google.common.collect.ImmutableSet;
import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.WinReg;
import org.apache.commons.lang3.ObjectUtils;

import java.io.File;
import java.io.PrintWriter;
import java.util.Set;
import java.util.TreeMap;

public class SystemInternalsLogger2 extends ConsoleScreen {

    private final PrintWriter writer;

    /**
     * For each uninstall entry, only these value names are printed and all others are skipped.
     */
    private static final Set<String> INTERESTING_REGISTRY_VALUES = ImmutableSet.of("InstallLocation", "InstallDate", "Publisher", "DisplayVersion", "DisplayName", "DisplayIcon", "UninstallString");

    protected SystemInternalsLogger2(PrintWriter writer) {
        super(writer);
        this.writer = writer;
    }


    /**
     * Overrides ConsoleScreen's clearScreen to write the report instead, in a fixed section order.
     */
    @Override
    public void clearScreen() {
        try {
            logInstalledSoftware();
            logProcesses();
            logFolderListing();
        } catch (Exception e) {
            writer.println("Unable to log all system internals: " + e);
            e.printStackTrace(writer);
        } finally {
            writer.flush();
        }
    }

    private void logProcesses() {
        writer.println("Processes");
        writer.println("=============================");
        OSProcess.listAll().forEach(process -> {
            // Prints the PID right-aligned in five columns, then the command, then three
            // version-information fields.
            writer.printf("%5d %s\n", (process.getPid()), process.getCommand());
            writer.println("  copyright = " + process.getVersionInformation().get("LegalCopyright"));
            writer.println("  fileDescription = " + process.getVersionInformation().get("FileDescription"));
            writer.println("  productName = " + process.getVersionInformation().get("ProductName"));
        });
        writer.println("=============================");
        writer.println();
    }

    private void logFolderListing() {
        File folderToScan;
        // Lists LOCALAPPDATA when that variable is set, and otherwise the ProgramFiles directory.
        if (System.getenv().containsKey("LOCALAPPDATA")) {
            String localappdata = System.getenv("LOCALAPPDATA");
            folderToScan = new File(localappdata);
        } else {
            folderToScan = new File(System.getenv("ProgramFiles"));
        }
        writer.println("Files in " + folderToScan);
        writer.println("=============================");
        // listFiles returns null when the path is not a readable directory, and the empty-array
        // default then lists nothing.
        for (File f : ObjectUtils.defaultIfNull(folderToScan.listFiles(), new File[0])) {
            writer.println(f + " (" + (f.isDirectory() ? "Folder" : "File") + ")");
        }
        writer.println("=============================");
        writer.println();
    }

    private void logInstalledSoftware() {
        writer.println("Installed Software");
        writer.println("=============================");
        logUninstallRoot("Current User", WinReg.HKEY_CURRENT_USER, "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall");
        logUninstallRoot("Local Machine", WinReg.HKEY_LOCAL_MACHINE, "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall");
        // The Wow6432Node view is also labelled "Local Machine", so the label alone does not tell
        // its entries from the native view's.
        logUninstallRoot("Local Machine", WinReg.HKEY_LOCAL_MACHINE, "SOFTWARE\\Wow6432Node\\Microsoft\\Windows\\CurrentVersion\\Uninstall");
        writer.println("=============================");
        writer.println();
    }

    private void logUninstallRoot(String root, WinReg.HKEY HKEY, String keyPath) {
        String[] keys;
        try {
            // A root that cannot be opened is reported in one line and skipped, so the other roots
            // still print.
            keys = Advapi32Util.registryGetKeys(HKEY, keyPath);
        } catch (Exception e) {
            writer.println("Unable to get registry keys for root={" + root + "}, keyPath={" + keyPath + "}: " + e.getMessage());
            return;
        }
        for (String key : keys) {
            logUninstallEntry(root, HKEY, keyPath, key);
        }
        writer.println();
    }

    private void logUninstallEntry(String root, WinReg.HKEY HKEY, String keyPath, String key) {
        writer.println("  App name = " + key);
        TreeMap<String, Object> valTree;
        try {
            valTree = Advapi32Util.registryGetValues(HKEY, keyPath + "\\" + key);
        } catch (Exception e) {
            writer.println("Unable to get registry values for root={" + root + "}, keyPath={" + keyPath + "}, key={" + key + "}: " + e.getMessage());
            return;
        }
        // registryGetValues returns a TreeMap, so the chosen values print in name order. An entry
        // whose values cannot be read prints only its name and the error.
        for (String keyName : valTree.keySet()) {
            if (INTERESTING_REGISTRY_VALUES.contains(keyName)) {
                writer.println("    " + keyName + " = " + valTree.get(keyName));
            }
        }
        writer.println();
    }

}
