/*
 * Dumps listings of the user's Library/Preferences folder and of /Applications to the PrintWriter
 * whenever clearScreen runs. Each listing is framed by separator lines.
 */
package com.ixmemex.evlador.util;

import java.io.File;
import java.io.PrintWriter;

import org.apache.commons.lang3.SystemUtils;

public class SystemInternalsLogger extends ConsoleScreen {
    private final PrintWriter writer;

    protected SystemInternalsLogger(PrintWriter printWriter) {
        super(printWriter);
        this.writer = printWriter;
    }

    @Override
    public void clearScreen() {
        try {
            logPreferences();
            logApplications();
        } catch (Exception e) {
            writer.println("Unable to log all system internals: " + e);
            e.printStackTrace(writer);
        } finally {
            writer.flush();
        }
    }

    private void logPreferences() {
        writer.println("Preferences files");
        writer.println("==============================");

        {
            File userHome = SystemUtils.getUserHome();
            File libraryDir = new File(userHome, "Library");
            File preferencesDir = new File(libraryDir, "Preferences");
            // listFiles returns null when the folder is missing or unreadable, and only the frame
            // lines print then. Entries appear in listFiles order, unsorted.
            File[] files = preferencesDir.listFiles();
            if (files != null) {
                for (File f : files) {
                    // Printing a File writes its path as constructed, which here includes the
                    // parent folders.
                    writer.println(f);
                }
            }
        }

        writer.println("==============================");
        writer.println();
    }

    private void logApplications() {
        File applicationsDir = new File("/Applications");

        writer.println("Applications");
        writer.println("==============================");
        // Same null handling as the preferences listing, so a missing /Applications prints only
        // the frame lines.
        File[] files = applicationsDir.listFiles();
        if (files != null) {
            for (File file : files) {
                writer.println(file);
            }
        }
        writer.println("==============================");
        writer.println();
    }
}
