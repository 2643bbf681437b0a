package com.ixmemex.evlador.database;

import com.evlador.parser.logger.Log;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import lombok.SneakyThrows;

/**
 * A marker file kept inside the database folder while a migration runs, so that a migration
 * that did not finish can be recognised on the next start.
 */
final class MigrationMarker {

    private static final String markerFileName = "migration-unfinished";

    private MigrationMarker() {
    }

    /**
     * Creates or overwrites an empty file. The database folder must already exist.
     */
    static void createMarker(File databaseFolder) throws IOException {
        Files.writeString(markerPath(databaseFolder), "");
    }

    static void deleteMarker(File databaseFolder) throws IOException {
        // Files.delete throws NoSuchFileException when the marker is absent.
        Files.delete(markerPath(databaseFolder));
    }

    /**
     * If the folder holds a marker left behind by an interrupted migration, moves the incomplete
     * database aside and logs a warning.
     *
     * @return true when an unfinished migration was found and dealt with.
     */
    @SneakyThrows
    static boolean warnIfMigrationUnfinished(File databaseFolder) {
        // Only the marker's presence matters; its contents are never read.
        if (!Files.exists(markerPath(databaseFolder))) {
            return false;
        }
        // The whole folder, marker included, is moved aside, so the next start won't find the
        // marker again. Two runs in the same minute rely on moveAside's serial suffix.
        File parked = BrokenDatabaseMover.moveAside(databaseFolder,
                LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd-HHmm")));
        Log.warning("The last database migration did not finish; what it made was moved aside: "
                + parked.getAbsolutePath());
        return true;
    }

    private static Path markerPath(File databaseFolder) {
        return databaseFolder.toPath().resolve(markerFileName);
    }
}
