package com.ixmemex.evlador.database;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.database.customformulas.DatabaseBackup;
import com.ixmemex.evlador.database.dialect.DialectRegistry;
import com.ixmemex.evlador.gui.database.DatabaseBackupsWorker;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.translations.Translations;
import com.evlador.parser.filedetector.FileDetector;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.ixmemex.evlador.SwingDriver.click;
import static com.ixmemex.evlador.SwingDriver.find;
import static com.ixmemex.evlador.SwingDriver.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/**
 * File → Backup and File → Restore on a database in a temporary folder: a backup of the new, empty
 * database and one holding nine hands (eleven players and hands), both through the backup worker
 * the menu item starts; after the second backup a tenth hand is stored, so the restored database
 * is told from the current one.
 */
class DatabaseBackupRestoreTest {

    private static Path folder;
    private static File emptyBackup;
    private static File fullBackup;
    private static String fullBackupShown;

    @BeforeAll
    static void backUpAnEmptyDatabaseAndOneWithNineHands() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display, for example xvfb-run");
        folder = DatabaseJobsTest.startTheDatabaseIn(Files.createTempDirectory("evlador-db"));
        waitFor(() -> Launcher.getInstance().getMainFrame()); // the progress dialog's parent
        Path backups = Files.createTempDirectory("backups");
        emptyBackup = backups.resolve("empty.zip").toFile();
        backUp(emptyBackup);
        storeHands(0, 9);
        fullBackup = backups.resolve("evlador-database.zip").toFile();
        fullBackupShown = backUp(fullBackup);
        storeHands(9, 10);
    }

    @Test
    void fileBackupWritesTheDatabaseIntoTheZip() throws Exception {
        assertTrue(fullBackupShown.contains(Translations.get("databasebackup.backup.completed", fullBackup.getAbsolutePath())), fullBackupShown);
        try (ZipFile zip = new ZipFile(fullBackup)) {
            List<String> names = zip.stream().map(ZipEntry::getName).toList();
            assertTrue(names.containsAll(List.of("service.properties", "log/", "seg0/")), names.toString());
            assertTrue(names.stream().filter(name -> name.startsWith("seg0/")).count() > 5, names.toString());
        }
    }

    @Test
    void aBackupWithTooLittleInItIsRefused() {
        IOException refused = assertThrows(IOException.class, () -> DatabaseBackup.restore(DataSourceFactory.derbyDatabaseName(), emptyBackup));
        assertTrue(refused.getMessage().contains("the backup holds no hands, players or tournaments"), refused.getMessage());
        assertEquals(List.of(), Arrays.stream(folder.toFile().list()).filter(name -> name.contains("_tmp_")).toList(), "nothing staged");
        assertFalse(Preferences.getBoolean(UserDefaults.DATABASE_RESTORING_REQUESTED_AFTER_RESTART));
    }

    @Test
    void fileRestoreStagesTheBackupAndTheNextStartOpensItWithItsHands() throws Exception {
        DatabaseBackup.restore(DataSourceFactory.derbyDatabaseName(), fullBackup); // as the restore worker runs it
        File request = folder.resolve("restore_database.request").toFile();
        assertTrue(request.exists());
        assertTrue(Preferences.getBoolean(UserDefaults.DATABASE_RESTORING_REQUESTED_AFTER_RESTART));

        // The next start, as the Launcher runs it on finding the request.
        DatabaseBackup.restoreStagedDatabase(DataSourceFactory.derbyDatabaseName());
        assertFalse(request.exists());
        String database = folder.resolve(DataSourceFactory.derbyDatabaseName()).toString();
        try (Connection connection = DriverManager.getConnection(DialectRegistry.getDefault().getDatabaseUrl(database));
             ResultSet hands = connection.createStatement().executeQuery("SELECT COUNT(*) FROM hand")) {
            hands.next();
            assertEquals(9, hands.getInt(1));
        }
    }

    @Test
    void workStillQueuedWhenTheDatabaseShutsDownIsCancelledSoItsCallerIsReleased() {
        DatabaseServer server = DatabaseServer.getInstance();
        CountDownLatch hold = new CountDownLatch(1);
        server.submit(() -> { hold.await(); return null; }, DatabaseTaskPriority.HIGH); // keeps the database thread busy
        FutureTask<Void> queued = server.submit(() -> { }, DatabaseTaskPriority.LOW);
        server.shutdownDerby(); // as the restore and the quit do
        hold.countDown();
        assertThrows(CancellationException.class, () -> queued.get(10, TimeUnit.SECONDS));
    }

    /** Hands numbered from..to-1, between the same two players. */
    private static void storeHands(int from, int to) {
        for (int i = from; i < to; i++) {
            String text = ResetDatabaseTest.HAND.replace("#208976543210", "#20897654320" + i);
            DatabaseServer.getInstance().runAndWait(() -> BaseTable.getOrInsertHand(FileDetector.findFileDetectorFor(text).parse(text).get(0)));
        }
        DatabaseServer.getInstance().runAndWait(() -> null); // a next task commits the open import batch
    }

    /** Backs up through the worker File → Backup starts; the message it shows at the end. */
    private static String backUp(File zip) throws Exception {
        SwingUtilities.invokeAndWait(() -> DatabaseBackupsWorker.backup(zip));
        JOptionPane shown = waitFor(() -> find(JOptionPane.class, pane -> true));
        click(Translations.get("button.ok"));
        return String.valueOf(shown.getMessage());
    }
}
