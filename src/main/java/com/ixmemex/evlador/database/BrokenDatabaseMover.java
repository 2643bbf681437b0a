package com.ixmemex.evlador.database;

import com.ixmemex.evlador.util.AppConstants;
import com.evlador.parser.logger.Log;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Moves a database that would not open out of the way — next to the original, under a name that
 * records both the original folder name and the moment it was set aside — instead of deleting it.
 */
public final class BrokenDatabaseMover {

    /**
     * Minute precision only, so repeated moves within one minute are told apart by a serial
     * suffix.
     */
    private static final DateTimeFormatter timestampFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd-HHmm");

    private BrokenDatabaseMover() {
    }

    /**
     * Moves the database directory out of the way and logs where it went.
     *
     * @return true when the directory was found and set aside; false when there is none or it
     *         could not be moved.
     */
    public static boolean moveBrokenDatabaseAside() {
        // Returns false rather than throwing in both failure cases, so callers only branch on the
        // result.
        File brokenFolder = findDatabaseFolder();
        if (brokenFolder == null) {
            Log.warning("The database would not open and there is no database folder to move aside");
            return false;
        }
        try {
            File parked = moveAside(brokenFolder,
                    LocalDateTime.now().format(timestampFormat));
            Log.warning("The database would not open; it was moved aside, not deleted: "
                    + parked.getAbsolutePath());
            return true;
        } catch (IOException e) {
            Log.error("The database would not open and could not be moved aside; it was left as it is: "
                    + brokenFolder.getAbsolutePath(), e);
            return false;
        }
    }

    /**
     * The first database folder under the app's database directory, not counting one that has
     * already been set aside, or null when there is none.
     */
    private static File findDatabaseFolder() {
        // listFiles returns null when the directory is missing or unreadable, which is treated as
        // no database.
        File[] files = new File(AppConstants.DATABASE_DIR).listFiles();
        if (files == null) {
            return null;
        }
        // listFiles order is unspecified, so when several folders qualify, which one is picked is
        // not fixed.
        for (File file : files) {
            // Folders already set aside are skipped, so they are never moved twice. The name check
            // is a substring match, so any directory whose name contains the database name
            // qualifies.
            if (!file.getName().contains("-broken-") && file.isDirectory()
                    && file.getName().contains(DataSourceFactory.derbyDatabaseName())) {
                return file;
            }
        }
        return null;
    }

    /**
     * Moves {@code databaseFolder} next to it, as {@code <folder-name>-broken-<timestamp>}, with a
     * serial number appended for as long as a previous attempt already holds the obvious name.
     */
    static File moveAside(File databaseFolder, String timestamp) throws IOException {
        File target = new File(databaseFolder.getParentFile(), databaseFolder.getName() + "-broken-" + timestamp);
        // Serials start at 2. If "db-broken-T" exists, the next tried is "db-broken-T-2", then
        // "-3".
        for (int serial = 2; target.exists(); serial++) {
            target = new File(databaseFolder.getParentFile(), databaseFolder.getName() + "-broken-" + timestamp + "-" + serial);
        }
        // Without options, Files.move fails if the target has appeared since the existence check.
        Files.move(databaseFolder.toPath(), target.toPath());
        return target;
    }
}
