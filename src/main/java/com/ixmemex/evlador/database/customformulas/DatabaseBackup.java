/*
 * Makes zip backups of the Derby database and restores them in two phases. Backing up the running
 * database runs the dialect's backup statement into a staging folder beside the zip, zips that
 * copy and then deletes the staging folder; any other folder is zipped directly. Restoring stops
 * the database server and unpacks the archive into an OS temp folder. It then creates a staged
 * copy named <name>_tmp_<timestamp> under the Derby home, checks that the copy holds data, and
 * leaves a marker file and a preference flag. Later, swapStagedDatabase moves the current database
 * aside, moves the newest staged copy into its place and opens it once; it then either deletes the
 * set-aside copy or moves it back, and both outcomes clear the marker and flag.
 */
package com.ixmemex.evlador.database.customformulas;

import com.ixmemex.evlador.database.DatabaseFiles;
import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.database.DataSourceFactory;
import com.ixmemex.evlador.database.dialect.DialectRegistry;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.util.StreamUtils;
import com.evlador.parser.logger.Log;
import lombok.SneakyThrows;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Backup database by zipping the Derby database directory.
 * Restore: unzip the backup archive into a staged Derby database, which is swapped in for the current one later.
 */
public class DatabaseBackup {

    /**
     * The pattern starts with a dash, so a staged name reads <name>_tmp_-yy-MM-dd-HH-mm-ss-SSS.
     * Every field is fixed-width and zero-padded, which is what lets swapStagedDatabase pick the
     * newest staged copy by plain name order.
     */
    private static final DateTimeFormatter timestampFormatter =
            DateTimeFormatter.ofPattern("-yy-MM-dd-HH-mm-ss-SSS");
    /**
     * swapStagedDatabase finds staged copies by the prefix <name> plus this suffix.
     */
    private static final String tempSuffix = "_tmp_";
    /**
     * Names the folder that holds the current database during a swap; it is kept until the
     * restored copy has opened.
     */
    private static final String beforeRestoreSuffix = "_before_restore_";

    /**
     * Uses Derby's online backup procedure to copy the database to a temporary directory, then zips that
     * directory to {@code outputZipFile}.
     *
     * @param outputZipFile target .zip file
     */
    public static void backup(File outputZipFile) throws IOException, SQLException {
        // The online backup writes its copy under a folder named after the database, so the name
        // is needed to find that copy afterwards.
        String dbName = DataSourceFactory.derbyDatabaseName();
        // The connection comes from the running server's transaction manager, so the backup
        // statement runs against the live database.
        backupWithConnection(outputZipFile, DatabaseServer.getInstance().getJdbcTemplate().getTransactionManager().getConnection(), dbName);
    }

    /**
     * Backs up the database in the folder to the zip file: the running database through an online
     * backup, any other database folder by zipping it.
     */
    @SneakyThrows
    public static void backup(File databaseFolder, File outputZipFile) {
        // Paths are compared as absolute pathnames without resolving links, so only the same
        // spelled location selects the online backup.
        if (databaseFolder.getAbsoluteFile().equals(DatabaseFiles.getCurrent().getAbsoluteFile())) {
            backup(outputZipFile);
        } else {
            // A folder that is not the running database is zipped as it stands, without going
            // through Derby.
            zipDirectory(databaseFolder, outputZipFile);
        }
    }

    /**
     * Backup to the given zip using the given connection.
     * Stages the online backup next to the zip.
     */
    public static void backupWithConnection(File outputZipFile, Connection conn, String dbName) throws IOException, SQLException {
        // The staging folder sits in the zip's parent directory; when the zip path has no parent,
        // File ignores the null parent and the folder lands in the working directory.
        File staging = new File(outputZipFile.getParentFile(), "derby_backup_staging");
        Path tempDir = Path.of(staging.getAbsolutePath());
        try {
            // The dialect's backup statement takes the target directory as its single parameter,
            // and the database writes a copy of itself beneath it.
            try (CallableStatement cs = conn.prepareCall(DialectRegistry.getSyntax().backupSql())) {
                cs.setString(1, tempDir.toAbsolutePath().toString());
                cs.execute();
            }
            // The copy is expected at <staging>/<dbName>; if it is missing, the call fails instead
            // of zipping a wrong or empty folder.
            File backupDbDir = tempDir.resolve(dbName).toFile();
            if (!backupDbDir.exists() || !backupDbDir.isDirectory()) {
                throw new IOException("Derby backup completed, but database directory was not found at: " + backupDbDir.getAbsolutePath());
            }
            zipDirectory(backupDbDir, outputZipFile);
        } finally {
            // Runs on success and on failure, so the staging copy never outlives the call; a
            // leftover folder with the same name is removed as well.
            deleteRecursively(tempDir);
        }
    }

    /**
     * Restore the database from a zip file into the instance Derby home; see
     * {@link #restoreArchive(String, File, String)}. The staged database is swapped in by
     * {@link #restoreStagedDatabase(String)}.
     *
     * @param databaseName database name (directory under Derby database home)
     * @param backupZipFile zip file containing the Derby database directory
     */
    public static void restore(String databaseName, File backupZipFile) {
        // A null home makes restoreArchive fall back to the running server's database directory.
        restoreArchive(databaseName, backupZipFile, null);
    }

    /** Restores the program's database from the zip file; see {@link #restore(String, File)}. */
    public static void restore(File backupZipFile) {
        restore(DataSourceFactory.derbyDatabaseName(), backupZipFile);
    }

    /**
     * Restore the database from a zip file into the given database home (or the instance Derby home when
     * {@code databaseHome} is null), verifying that the restored database contains hands, players and
     * tournaments. The database server is stopped first. The archive is staged under a temporary name
     * ({@code databaseName} followed by {@code _tmp_} and a timestamp); on success a "restore requested"
     * marker is written next to the target so that the staged database can be swapped in later.
     */
    @SneakyThrows
    public static void restoreArchive(String databaseName, File backupZipFile, String databaseHome) {
        // Both arguments are checked before the server is stopped, so bad input never takes the
        // database offline.
        if (databaseName == null || databaseName.trim().isEmpty()) {
            throw new IllegalArgumentException("Database name must not be blank.");
        }
        if (backupZipFile == null || !backupZipFile.exists() || !backupZipFile.isFile()) {
            throw new IllegalArgumentException("Backup archive file does not exist: " + backupZipFile);
        }
        // Archives under 200 bytes are rejected at this point, also before any shutdown.
        if (backupZipFile.length() < 200) {
            throw new IOException("Backup archive file is too small");
        }

        // The server and the Derby engine are stopped before staging begins; this method does not
        // start them again, whatever the outcome.
        stopDatabaseServer();

        // These are declared outside the try so the finally block can clean up whatever was
        // created before a failure; success decides whether the staged copy is kept.
        Path tempRestoreDirectory = null;
        File stagedDbDirectory = null;
        File databaseDirectory = null;
        boolean success = false;

        try {
            // Extract to a temp directory in the OS temp dir.
            tempRestoreDirectory = Files.createTempDirectory("derby_restore_staging_");
            File tempRestoreDirectoryFile = tempRestoreDirectory.toFile();
            // Free space must be at least three times the archive size in whole megabytes: a 500
            // MB archive needs 1500 MB free. The size is reduced by integer division first, so an
            // archive under 1 MB needs 0 MB.
            if (StreamUtils.getFreeDiskSpaceMb(tempRestoreDirectoryFile) < 3 * (backupZipFile.length() / 1024 / 1024)) {
                throw new IOException("Not enough free disk space to restore database in the main disk: " + StreamUtils.getFreeDiskSpaceMb(tempRestoreDirectoryFile));
            }
            unzipArchive(backupZipFile, tempRestoreDirectoryFile);

            // The whole unpacked folder is checked with DatabaseServer.isDatabaseFolder before the
            // database root is located inside it.
            if (!DatabaseServer.isDatabaseFolder(tempRestoreDirectoryFile)) {
                throw new IOException("Backup archive does not contain valid Derby database files");
            }

            tempRestoreDirectory = Path.of(tempRestoreDirectoryFile.toURI());
            // Accepts either of the layouts that findDatabaseDirectory tries.
            Path databaseDirectoryToRestore = findDatabaseDirectory(tempRestoreDirectory, databaseName);
            // Windows separators become forward slashes before the path goes into the connection
            // URL.
            String databaseDir = databaseDirectoryToRestore.toAbsolutePath().toString().replace('\\', '/');

            // A database named db is staged as db_tmp_-yy-MM-dd-HH-mm-ss-SSS, with the current
            // time filled in.
            String stagedName = databaseName + tempSuffix + LocalDateTime.now().format(timestampFormatter);
            String createUrl = DialectRegistry.getDefault().getCreateFromUrl(stagedName, databaseDir);
            String derbyHome = databaseHome != null ? databaseHome : DatabaseServer.getInstance().getDatabaseDir();
            // The property is set before connecting so that the staged database named in the
            // create URL is built under derbyHome, which is where stagedDbDirectory points.
            System.setProperty("derby.system.home", derbyHome);
            databaseDirectory = new File(derbyHome, databaseName);
            stagedDbDirectory = new File(derbyHome, stagedName);

            // The driver must be registered before DriverManager can resolve the URL.
            DialectRegistry.getDefault().registerDriver();
            // Opening this URL builds the staged database from the unpacked directory; the
            // connection is closed when the block ends.
            try (Connection conn = DriverManager.getConnection(createUrl)) {
                Log.info("Database created successfully: " + stagedName);

                // totalHands collects the sum of the player, tournament and hand counts, and each
                // count is logged.
                int totalHands = 0;
                PreparedStatement ps = conn.prepareStatement("SELECT count(*) FROM PLAYER");
                ResultSet countRs = ps.executeQuery();
                if (countRs.next()) {
                    int cnt = countRs.getInt(1);
                    totalHands += cnt;
                    Log.info("Restored database contains " + cnt + " players");
                }
                countRs.close();
                ps.close();
                ps = conn.prepareStatement("SELECT count(*) FROM TOURNAMENT");
                countRs = ps.executeQuery();
                if (countRs.next()) {
                    int cnt = countRs.getInt(1);
                    totalHands += cnt;
                    Log.info("Restored database contains " + cnt + " tournaments");
                }
                countRs.close();
                ps.close();
                ps = conn.prepareStatement("SELECT count(*) FROM HAND");
                countRs = ps.executeQuery();
                if (countRs.next()) {
                    int cnt = countRs.getInt(1);
                    totalHands += cnt;
                    Log.info("Restored database contains " + cnt + " hands");
                }
                countRs.close();
                ps.close();
                // The sum must exceed 10: 3 players, 2 tournaments and 5 hands give 10 and are
                // rejected, while 11 rows in any mix pass.
                success = totalHands > 10;
                if (!success) {
                    throw new IOException("the backup holds no hands, players or tournaments");
                }

            } catch (Exception e) {
                // Any failure while creating or checking the staged copy, including the threshold
                // above, is logged and rethrown as an IOException that carries only the message.
                // Forcing success to false makes the finally block delete the staged folder.
                success = false;
                Log.error("Error restoring database: " + databaseName, e);
                throw new IOException("Error restoring database: " + databaseName + ": " + e.getMessage());
            }

        } finally {
            // Cleanup runs in this order: the unpacked temp folder is deleted, then the staged
            // database is shut down so its files are released before a failed copy is deleted.
            deleteRecursively(tempRestoreDirectory);
            if (stagedDbDirectory != null) {
                shutdownDatabase(stagedDbDirectory);
            }
            if (!success && stagedDbDirectory != null) {
                deleteRecursively(stagedDbDirectory.toPath());
            }
            if (success) {
                // The marker goes into derbyHome, the folder from which clearRestoreRequest
                // removes it when swapStagedDatabase gets the same home; createNewFile leaves an
                // existing marker as it is.
                new File(databaseDirectory.getParentFile(), "restore_database.request").createNewFile();
                Preferences.setBoolean(UserDefaults.DATABASE_RESTORING_REQUESTED_AFTER_RESTART, true);
                Log.info("Database restore is ready for restart from " + backupZipFile.getAbsolutePath() + ", staged in " + stagedDbDirectory.getAbsolutePath());
            }
        }
    }

    /** Swaps the newest staged database restore in, using the instance Derby home. */
    public static void restoreStagedDatabase(String databaseName) {
        swapStagedDatabase(databaseName, DatabaseServer.getInstance().getDatabaseDir());
    }

    /**
     * Swaps the newest staged restore ({@code <name>_tmp_<timestamp>}) in for {@code <name>} on the
     * given Derby home, then checks that it opens. The current database is first moved to
     * {@code <name>_before_restore_<timestamp>}; if the swap or the check fails it is moved back,
     * otherwise it is removed.
     */
    @SneakyThrows
    public static void swapStagedDatabase(String databaseName, String derbyHome) {
        File home = new File(derbyHome);
        File databaseDirectory = new File(derbyHome, databaseName);

        // Only directories whose names start with <name>_tmp_ count as candidates. listFiles
        // returns null when the home cannot be listed, and that is handled like having no
        // candidates.
        File[] candidates = home.listFiles((dir, name) ->
                name.startsWith(databaseName + tempSuffix) && new File(dir, name).isDirectory());
        if (candidates == null || candidates.length == 0) {
            // With nothing staged, the request is cleared so it does not stay pending, and the
            // current database is left untouched.
            clearRestoreRequest(home);
            return;
        }

        // The highest name wins, which with the fixed-width timestamp is the latest staged copy;
        // older staged folders are left in place.
        File stagedDbDirectory = Arrays.stream(candidates).max(Comparator.comparing(File::getName)).orElseThrow();
        // substring(1) drops the formatter's leading dash, giving
        // <name>_before_restore_yy-MM-dd-HH-mm-ss-SSS.
        File backupDirectory = new File(derbyHome, databaseName + beforeRestoreSuffix
                + LocalDateTime.now().format(timestampFormatter).substring(1));
        // These flags record how far the swap got, so the rollback undoes only the steps that
        // completed.
        boolean currentBackedUp = false;
        boolean swapped = false;
        try {
            // With no current database there is nothing to set aside and nothing to move back on
            // failure.
            if (databaseDirectory.exists()) {
                moveFile(databaseDirectory.toPath(), backupDirectory.toPath());
                currentBackedUp = true;
                Log.info("Restore: current database set aside in " + backupDirectory.getAbsolutePath());
            }
            // Files.move without REPLACE_EXISTING refuses an existing target, which is why the
            // current database must already be out of the way.
            moveFile(stagedDbDirectory.toPath(), databaseDirectory.toPath());
            swapped = true;
            // A restored copy that cannot be opened counts as a failed swap and is rolled back.
            verifyRestoredDatabase(databaseDirectory);
        } catch (IOException | RuntimeException e) {
            Log.error("Restore: swapping in " + stagedDbDirectory.getName() + " failed; keeping the current database", e);
            // A copy that was already moved in is shut down before it is deleted.
            if (swapped) {
                shutdownDatabase(databaseDirectory);
                deleteRecursively(databaseDirectory.toPath());
            }
            // When the move already consumed the staged folder, this delete does nothing, because
            // deleteRecursively checks that the path exists.
            deleteRecursively(stagedDbDirectory.toPath());
            if (currentBackedUp) {
                try {
                    moveFile(backupDirectory.toPath(), databaseDirectory.toPath());
                    Log.info("Restore: current database moved back to " + databaseDirectory.getAbsolutePath());
                } catch (IOException restoreError) {
                    // If moving back fails, the set-aside folder stays where it is, and its
                    // location is logged so it can be renamed by hand.
                    Log.error("Restore: COULD NOT MOVE THE CURRENT DATABASE BACK. It is intact in "
                            + backupDirectory.getAbsolutePath() + "; rename that folder to "
                            + databaseDirectory.getName() + " to use it again", restoreError);
                }
            }
            // The request is cleared on failure too, and the original cause is kept in the thrown
            // exception.
            clearRestoreRequest(home);
            throw new IOException("Restoring the database failed; the current database was kept: " + e.getMessage(), e);
        }

        if (currentBackedUp) {
            // The set-aside database is deleted only after the restored copy has opened.
            deleteRecursively(backupDirectory.toPath());
        }

        clearRestoreRequest(home);
        Log.info("Restored database successfully: " + databaseName);
    }

    /** Open the newly restored database once to check that it works, then shut it down. */
    @SneakyThrows
    private static void verifyRestoredDatabase(File databaseDirectory) {
        try {
            DialectRegistry.getDefault().registerDriver();
            // Opens the database by its absolute path and counts HAND rows; a database that will
            // not open, or a missing table, surfaces as an SQLException.
            try (Connection conn = DriverManager.getConnection(DialectRegistry.getDefault().getDatabaseUrl(databaseDirectory.getAbsolutePath()));
                 Statement stmt = conn.createStatement();
                 ResultSet rs = stmt.executeQuery("SELECT COUNT(*) FROM HAND")) {
                rs.next();
                Log.info("Restore: restored database opens, " + rs.getLong(1) + " hands");
            }
        } catch (SQLException e) {
            // Converting to IOException lets swapStagedDatabase's catch treat this as a failed
            // swap; @SneakyThrows lets it escape without a throws clause.
            throw new IOException("the restored database does not open: " + e.getMessage(), e);
        } finally {
            // The database is shut down whether or not the check passed, so its files are not held
            // open afterwards.
            shutdownDatabase(databaseDirectory);
        }
    }

    private static void moveFile(Path source, Path target) throws IOException {
        try {
            // Tries an atomic rename first and falls back to a plain move where the file system
            // cannot do it atomically.
            Files.move(source, target, StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException e) {
            Files.move(source, target);
        }
    }

    /**
     * Deletes the marker now and, if that fails, asks for deletion again at JVM exit; the
     * preference flag is reset either way.
     */
    private static void clearRestoreRequest(File home) {
        File requestMarker = new File(home, "restore_database.request");
        requestMarker.delete();
        requestMarker.deleteOnExit();
        Preferences.setBoolean(UserDefaults.DATABASE_RESTORING_REQUESTED_AFTER_RESTART, false);
    }

    private static void shutdownDatabase(File databaseDirectory) {
        // Derby reports a successful shutdown by throwing an SQLException.
        try {
            // Every other error is swallowed as well, so this can run in finally blocks and
            // rollback paths without hiding the original failure.
            DriverManager.getConnection(DialectRegistry.getDefault().getShutdownUrl(databaseDirectory.getAbsolutePath()));
        } catch (SQLException e) {
            // ignore
        }
    }

    /**
     * Each step has its own try, so a failure in one still lets the next run; the order is stop
     * the service, wait for it to end, then shut down the Derby engine.
     */
    private static void stopDatabaseServer() {
        try {
            DatabaseServer.getInstance().stopAsync();
        } catch (Exception e) {
            Log.error("Error shutting down database server", e);
        }
        try {
            DatabaseServer.getInstance().awaitTerminated();
        } catch (Exception e) {
            Log.error("Error waiting for database server to terminate: " + e.getMessage());
        }
        try {
            DatabaseServer.getInstance().shutdownDerby();
        } catch (Exception e) {
            Log.error("Error shutting down database: " + e.getMessage());
        }
    }

    /**
     * Locates the database root inside the unpacked archive by trying three layouts in order;
     * service.properties marks a Derby database folder.
     */
    @SneakyThrows
    private static Path findDatabaseDirectory(Path tempRestoreDirectory, String databaseName) {
        // Case 1: files are directly in the temp dir
        if (Files.exists(tempRestoreDirectory.resolve("service.properties"))) {
            // This matches archives made by zipDirectory, which stores a folder's contents without
            // the folder itself.
            return tempRestoreDirectory;
        }
        // Case 2: files are inside <databaseName> folder.
        // databaseName may be a full path; only the short name is used.
        String shortName = new File(databaseName).getName();
        // A folder named after the database is accepted without checking what it contains.
        Path candidate = tempRestoreDirectory.resolve(shortName);
        if (Files.exists(candidate) && Files.isDirectory(candidate)) {
            return candidate;
        }
        // Case 3: one level deeper (wrapper folder)
        try (Stream<Path> walk = Files.walk(tempRestoreDirectory, 2)) {
            // Depth 2 reaches files one folder below the top. The first service.properties found
            // decides, and its parent becomes the root; if none is found, the restore fails.
            return walk.filter(p -> p.getFileName() != null && "service.properties".equals(p.getFileName().toString()))
                    .map(Path::getParent)
                    .findFirst()
                    .orElseThrow(() -> new IOException("Invalid Derby backup: missing 'service.properties' in ZIP archive."));
        }
    }

    private static void zipDirectory(File directory, File zipFile) throws IOException {
        if (directory == null || !directory.exists() || !directory.isDirectory()) {
            throw new IllegalArgumentException("Source must be an existing directory: " + directory);
        }
        // Entry names are relative to this path and use forward slashes, so /x/db/sub/f is stored
        // as sub/f and the top folder's own name is left out.
        Path sourcePath = directory.toPath().toAbsolutePath().normalize();
        File zipParent = zipFile.getParentFile();
        // Missing parent folders for the zip are created; if that fails, opening the output stream
        // reports the error.
        if (zipParent != null && !zipParent.exists()) {
            zipParent.mkdirs();
        }
        try (FileOutputStream fos = new FileOutputStream(zipFile); ZipOutputStream zos = new ZipOutputStream(fos)) {
            Files.walkFileTree(sourcePath, new SimpleFileVisitor<>() {
                @Override
                public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
                    // Every subfolder except the root gets an entry ending in '/', which marks it
                    // as a directory, so empty folders survive.
                    if (!dir.equals(sourcePath)) {
                        String relPath = sourcePath.relativize(dir).toString().replace('\\', '/') + "/";
                        ZipEntry dirEntry = new ZipEntry(relPath);
                        zos.putNextEntry(dirEntry);
                        zos.closeEntry();
                    }
                    return FileVisitResult.CONTINUE;
                }
                @Override
                public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                    // The zip being written is skipped when it lies inside the source folder, so
                    // the archive never includes itself.
                    if (file.toAbsolutePath().normalize().equals(zipFile.toPath().toAbsolutePath().normalize())) {
                        return FileVisitResult.CONTINUE;
                    }
                    String relPath = sourcePath.relativize(file).toString().replace('\\', '/');
                    ZipEntry fileEntry = new ZipEntry(relPath);
                    zos.putNextEntry(fileEntry);
                    Files.copy(file, zos);
                    zos.closeEntry();
                    return FileVisitResult.CONTINUE;
                }
            });
        }
    }

    private static void unzipArchive(File zipFile, File targetDir) throws IOException {
        if (zipFile == null || !zipFile.exists() || !zipFile.isFile()) {
            throw new IllegalArgumentException("Zip file must be an existing file: " + zipFile);
        }
        // The base is normalized so the containment check below compares normalized paths on both
        // sides.
        Path targetBase = targetDir.toPath().toAbsolutePath().normalize();
        if (!Files.exists(targetBase)) {
            Files.createDirectories(targetBase);
        }
        byte[] buffer = new byte[8192];
        try (FileInputStream fis = new FileInputStream(zipFile); ZipInputStream zipIn = new ZipInputStream(fis)) {
            ZipEntry entry;
            while ((entry = zipIn.getNextEntry()) != null) {
                // An entry such as ../x resolves outside targetBase after normalization and is
                // rejected, which stops the whole extraction.
                Path destPath = targetBase.resolve(entry.getName()).normalize();
                if (!destPath.startsWith(targetBase)) {
                    throw new IOException("Blocked malicious zip entry: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    Files.createDirectories(destPath);
                } else {
                    // Parent folders are created here because an archive may list a file before,
                    // or without, its folder entry.
                    Path parent = destPath.getParent();
                    if (parent != null && !Files.exists(parent)) {
                        Files.createDirectories(parent);
                    }
                    try (FileOutputStream fos = new FileOutputStream(destPath.toFile())) {
                        int len;
                        // read returns -1 at the end of the current entry, which ends the copy for
                        // that file; the 8 KB buffer is reused across entries.
                        while ((len = zipIn.read(buffer)) > 0) {
                            fos.write(buffer, 0, len);
                        }
                    }
                }
                zipIn.closeEntry();
            }
        }
    }

    private static void deleteRecursively(Path root) {
        try {
            if (Files.exists(root)) {
                // Sorting paths in reverse puts children before their parents, so each folder is
                // empty by the time it is deleted; failed deletes and walk errors are ignored.
                Files.walk(root)
                        .sorted(Comparator.reverseOrder())
                        .map(Path::toFile)
                        .forEach(File::delete);
            }
        } catch (IOException ignored) {
        }
    }
}
