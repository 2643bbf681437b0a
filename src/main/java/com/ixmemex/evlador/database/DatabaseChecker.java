/*
 * Starts the embedded database at launch and brings its schema to the newest version, asking the
 * user at each decision. checkAndStartDatabase runs the sequence: startDB classifies the start, a
 * locked or corrupted database ends the process after a dialog, then the stored schema version is
 * compared with the highest one in the step chain and updateDatabase applies the matching steps.
 * Dialogs run on the Swing event thread through invokeAndWait while the caller waits, with answers
 * passed back through atomic holders or a one-element array. doDerbySwitch handles the move off
 * the old H2 database, and resetDatabaseIfRequired performs a deletion requested in preferences.
 */
package com.ixmemex.evlador.database;

import com.ixmemex.evlador.CrashReporter;
import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.event.AppEventBus;
import com.ixmemex.evlador.event.TableSwitchedEvent;
import com.ixmemex.evlador.gui.DialogUtils;
import com.ixmemex.evlador.gui.WindowUtils;
import com.ixmemex.evlador.database.updaters.DerbyMigrator;
import com.ixmemex.evlador.database.updaters.SchemaUpdateStep;
import com.ixmemex.evlador.gui.actions.ResetDatabaseAction;
import com.ixmemex.evlador.gui.database.DatabaseUpdateWorker;
import com.ixmemex.evlador.gui.forms.ProgressDialog;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.services.Services;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.AppSettings;
import com.ixmemex.evlador.util.FileSizes;
import com.ixmemex.evlador.util.SystemInfo;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.Service;
import com.evlador.database.DatabaseTemplate;
import com.evlador.db.errors.ConnectionLimitException;
import com.evlador.parser.logger.Log;
import lombok.SneakyThrows;
import org.apache.commons.lang3.SystemUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class DatabaseChecker {

    /**
     * Ordered chain of schema steps, each moving the schema from one version to another.
     * findSuitableSchemaUpdaters rescans it from the start for a step whose from-version equals
     * the current version, so list position matters only when two steps share a from-version;
     * fetchLatestSchemaVersion takes the highest to-version as the target. A new step is reached
     * only if its from-version equals a version the chain already reaches.
     */
    private static final List<SchemaUpdateStep> schemaUpdaters = ImmutableList.of(
            new com.ixmemex.evlador.database.updaters.DescriptionBuyinSchemaUpdate(),
            new com.ixmemex.evlador.database.updaters.CreateVillainHeroHudTables(),
            new com.ixmemex.evlador.database.updaters.AddCasinoNetworks(),
            new com.ixmemex.evlador.database.updaters.CreateRingGamePlayerHandCorrectionTable(),
            new com.ixmemex.evlador.database.updaters.CreateSharkScopeAiAnalysisTables(),
            new com.ixmemex.evlador.database.updaters.CreateCustomFormulaTables(),
            new com.ixmemex.evlador.database.updaters.AddCustomFormulaTimestamps(),
            new com.ixmemex.evlador.database.updaters.AddVillainHudIndex(),
            new com.ixmemex.evlador.database.updaters.AddUnibetCasino(),
            new com.ixmemex.evlador.database.updaters.ClearCustomFormulaResults(),
            new com.ixmemex.evlador.database.updaters.AddHandVerificationColumns(),
            new com.ixmemex.evlador.database.updaters.AddPackedFactColumnsFirst(),
            new com.ixmemex.evlador.database.updaters.AddPackedFactColumnsSecond(),
            new com.ixmemex.evlador.database.updaters.AddPackedFactColumnsThird(),
            new com.ixmemex.evlador.database.updaters.CreatePlayerLinkTable(),
            new com.ixmemex.evlador.database.updaters.RedateGgPokerHands(),
            new com.ixmemex.evlador.database.updaters.RepairHandResults888(),
            new com.ixmemex.evlador.database.updaters.AssignGgPokerCashouts(),
            new com.ixmemex.evlador.database.updaters.AddStackColumns(),
            new com.ixmemex.evlador.database.updaters.AddBrandColumn(),
            new com.ixmemex.evlador.database.updaters.MonthIdBackfill(),
            new com.ixmemex.evlador.database.updaters.BetRiversCasinoAdder(),
            new com.ixmemex.evlador.database.updaters.HandPotInCentsColumn(),
            new com.ixmemex.evlador.database.updaters.HandNoteTable(),
            new com.ixmemex.evlador.database.updaters.TournamentKindOverrideColumn(),
            new com.ixmemex.evlador.database.updaters.CashBigBlindRepair(),
            new com.ixmemex.evlador.database.updaters.SummaryTablePageSize(),
            new com.ixmemex.evlador.database.updaters.PackedBits285to287Columns(),
            new com.ixmemex.evlador.database.updaters.PackedBits288to293Columns(),
            new com.ixmemex.evlador.database.updaters.PackedBits294to299Columns());

    /**
     * True when the Derby database folder is already there, so no switch from H2 is needed.
     */
    public boolean checkDerbyDatabase() {
        return DatabaseServer.getInstance().hasDerbyFolder();
    }

    /**
     * Asks whether to reset the old H2 database or migrate it to Derby. Migrating starts the new
     * database and copies the old data in. Returns true when the database was reset or migrated
     * (Derby reports its own shutdown at the end of a migration as an exception, which also counts
     * as success), false when the migration failed. Cancelling returns false.
     */
    public boolean doDerbySwitch(final Launcher launcher, final JFrame mainFrame) {
        // Atomic holders let the dialog lambda, running on the event thread, hand the choice back
        // to this thread; plain locals cannot be assigned inside a lambda.
        final AtomicBoolean resetDatabaseClicked = new AtomicBoolean(false);
        final AtomicBoolean migrateDatabaseClicked = new AtomicBoolean(false);
        try {
            // Repeats until migration is confirmed or the dialog is cancelled: a reset, or
            // declining the migration confirmation, shows the choice again.
            while (true) {
                SwingUtilities.invokeAndWait(() -> {
                    String responsePath = DataSourceFactory.derbyPath();
                    // The path is shown with the platform's separators, e.g. a/b shows as a\b on
                    // Windows and a\b as a/b elsewhere; it is used for display only.
                    String databasePath = SystemUtils.IS_OS_WINDOWS ? responsePath.replaceAll("/", "\\\\") : responsePath.replaceAll("\\\\", "/");
                    String choice1 = Messages2.getMessage("resetdatabase.confirmation.resetdatabase");
                    String choice2 = Messages2.getMessage("databasemigration.db.migrate");
                    String cancelString = Messages2.getMessage("button.cancel");
                    Object response = DialogUtils.showOptionDialog(mainFrame,
                            Messages2.getMessage("databasemigration.migration.mandatory.message", AppSettings.APP_NAME),
                            Messages2.getMessage("databasemigration.migration.choices.message", AppSettings.APP_NAME) + "<br><br><b>" + Messages2.getMessage("databasemigration.migration.new.database.path", databasePath) + "</b><br><br>",
                            new String[]{choice1, choice2}, cancelString);
                    // Compared by reference: the dialog returns one of the option strings.
                    resetDatabaseClicked.set(response == choice1);
                    migrateDatabaseClicked.set(response == choice2);
                });
                if (resetDatabaseClicked.get()) {
                    SwingUtilities.invokeAndWait(() -> new ResetDatabaseAction().confirmReset(mainFrame));
                } else if (migrateDatabaseClicked.get()) {
                    if (DialogUtils.showConfirmDialog(mainFrame, Messages2.getMessage("databasemigration.db.migrate") + "?", Messages2.getMessage("databasemigration.db.migration.dialog.instructions"), Messages2.getMessage("button.ok"), Messages2.getMessage("button.cancel"))) {
                        // Order matters: the progress dialog appears first, the new database is
                        // started (running its own schema checks and dialogs), then the old data
                        // is copied in.
                        DerbyMigrator.showProgressDialog();
                        checkAndStartDatabase(launcher, mainFrame);
                        DerbyMigrator.runMigration();
                        return true;
                    }
                } else {
                    break;
                }
            }
        } catch (Exception exception) {
            // Matched on the message text only, so any exception carrying it, from the dialogs or
            // the migration, returns true.
            if (exception.getMessage() != null && exception.getMessage().contains("Derby system shutdown")) {
                Log.info("Database migration OK, shut down Derby database");
                return true;
            }
            Log.error("Database migration to Derby failed", exception);
            try {
                // The server is shut down after a failed migration; errors from that are swallowed
                // so false is still returned.
                DatabaseServer.getInstance().shutDown();
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    /**
     * Highest to-version over all steps regardless of their order, e.g. steps 1 to 2, 3 to 4 and 2
     * to 3 give 4; this is the version every database is brought to.
     */
    public static int fetchLatestSchemaVersion() {
        int maxVersion = 0;
        for (SchemaUpdateStep schemaUpdater : schemaUpdaters) {
            int toVersion = schemaUpdater.getToVersion();
            if (toVersion > maxVersion) {
                maxVersion = toVersion;
            }
        }
        return maxVersion;
    }

    /**
     * Called on the event thread from performSafeUpdate. The bar starts at position 1 with its
     * maximum set to the step's weight, and the status message receives the same pair, e.g. weight
     * 40 gives 1 and 40.
     */
    private ProgressDialog createProgressDialog(SchemaUpdateStep schemaUpdater) {
        ProgressDialog dialog = new ProgressDialog(null, false, AppSettings.APP_NAME);
        WindowUtils.setWindowIcons(dialog);
        dialog.setProgress(1);
        dialog.setMaximum(schemaUpdater.getWeight());
        dialog.setIndeterminate(false);
        dialog.setStatusText(Messages2.getMessage("databasechecker.update.progressmessage", 1, schemaUpdater.getWeight()));
        dialog.pack();
        dialog.setLocationRelativeTo(null);
        dialog.setVisible(true);
        return dialog;
    }

    public void checkAndStartDatabase(final Launcher launcher, JFrame mainFrame) throws InterruptedException, InvocationTargetException {

        // The LOCKED and CORRUPTED handlers call System.exit inside their dialogs, so the code
        // below runs only after a GOOD start.
        final DatabaseCheckStatus status = startDB();
        switch (status) {
            case LOCKED:
                handleLockedDatabase(mainFrame);
                break;
            case CORRUPTED:
                handleCorruptedDatabase(mainFrame);
                break;
        }
        int schemaVersion = DatabaseServer.getInstance().getSchemaVersion();
        // Equality rather than less-than: a stored version above the newest also goes to
        // updateDatabase, where no step matches and the reset prompt follows.
        boolean hasLatestSchema = (schemaVersion == fetchLatestSchemaVersion());
        if (!hasLatestSchema) {
            updateDatabase(launcher, schemaVersion);
        }

        // Submitted without waiting, so startup continues while the count runs.
        logGameCount();

        // The session is created and TableSwitchedEvent posted only once the schema is current,
        // since an outdated schema is either updated above or ends the process.
        SessionFactory.createSession();
        AppEventBus.getInstance().post(new TableSwitchedEvent());
    }

    /**
     * Without a step chain starting at the stored version, only reset or quit are offered.
     * Otherwise the user picks update, reset or quit; quit and closing the dialog both end the
     * process with System.exit(0), reset re-asks afterwards, and update applies every found step
     * in order before rebuilding memory tables.
     */
    @SneakyThrows
    private void updateDatabase(final Launcher launcher, int schemaVersion) {
        List<SchemaUpdateStep> applicableUpdaters = findSuitableSchemaUpdaters(schemaVersion);
        Log.info("Found " + applicableUpdaters.size() + " database schema updates");
        if (applicableUpdaters.isEmpty()) {
            confirmReset();
            return;
        }
        final AtomicBoolean updateNow = new AtomicBoolean(false);
        final AtomicBoolean resetNow = new AtomicBoolean(false);
        while (true) {
            SwingUtilities.invokeAndWait(() -> {
                JFrame homeFrame = launcher.getMainFrame();
                String mainMessage = Messages2.getMessage("databasechecker.updateneeded.mainmessage");
                String subMessage = Messages2.getMessage("databasechecker.updateneeded.submessage");
                String reset = Messages2.getMessage("resetdatabase.confirmation.resetdatabase");
                String button1 = Messages2.getMessage("databasechecker.updateneeded.updatedatabasenow");
                String button2 = Messages2.getMessage("databasechecker.updateneeded.quitandupdatelater");
                // button2 is passed as the cancel option, so choosing it leaves both flags false
                // and reaches the exit below.
                Object answer = DialogUtils.showOptionDialog(homeFrame, mainMessage, subMessage, new String[]{button1, reset}, button2);
                updateNow.set(answer == button1);
                resetNow.set(answer == reset);
            });
            if (resetNow.get()) {
                SwingUtilities.invokeAndWait(() -> {
                    JFrame mainFrame = launcher.getMainFrame();
                    new ResetDatabaseAction().confirmReset(mainFrame);
                });
                // Shows the update choice again once the reset dialog closes.
                continue;
            }
            if (updateNow.get()) {
                // keep asking until there is enough free disk space for the update
                while (true) {
                    // Leaves the loop when the database folder's size is no larger than
                    // SystemInfo.getHomeUsableSpace(); otherwise the user may retry the check or
                    // quit.
                    final long dbSize = FileSizes.directorySize(new File(AppConstants.databaseDir));
                    long availableBytes = FileSizes.directorySize(new File(AppConstants.databaseDir));
                    if (availableBytes <= SystemInfo.getHomeUsableSpace()) {
                        break;
                    }
                    AtomicBoolean retry = new AtomicBoolean(false);
                    SwingUtilities.invokeAndWait(() -> {
                        String size = FileSizes.formatBytes(dbSize);
                        retry.set(DialogUtils.showConfirmDialog(
                                launcher.getMainFrame(),
                                Messages2.getMessage("databasechecker.notenoughdiskspace.mainmessage", size),
                                Messages2.getMessage("databasechecker.notenoughdiskspace.submessage"),
                                Messages2.getMessage("databasechecker.notenoughdiskspace.retry"),
                                Messages2.getMessage("databasechecker.updateneeded.quitandupdatelater")));
                    });
                    if (!retry.get()) {
                        System.exit(0);
                    }
                }
                performSafeUpdate(launcher, applicableUpdaters);
                // Memory tables are rebuilt on the database's own executor after all steps, and
                // this thread waits for that to finish.
                DatabaseServer.getInstance().submitAndWait(() -> {
                    DatabaseServer.getInstance().initMemoryTables();
                    return null;
                });
            } else {
                System.exit(0);
            }
            // Reaching here means the update finished; every other path has already exited or
            // continued.
            break;
        }
    }

    /**
     * A deletion requested through preferences is done once: DELETE_DATABASE_WAS_DONE is set
     * before deleting, and the startup flag is cleared after, even when deleteDatabase only
     * reports a failure in a message.
     */
    public void resetDatabaseIfRequired() {
        Boolean deleteDatabaseAtStartup = Preferences.getBoolean(UserDefaults.DELETE_DATABASE_AT_STARTUP);
        if (deleteDatabaseAtStartup) {
            Preferences.setBoolean(UserDefaults.DELETE_DATABASE_WAS_DONE, true);
            deleteDatabase();
            Preferences.setBoolean(UserDefaults.DELETE_DATABASE_AT_STARTUP, false);
        }
    }

    /**
     * Walks the chain from the stored version, rescanning the whole list after each match; the
     * first step with a matching from-version wins. E.g. stored 5 with steps 5 to 6 and 6 to 7
     * gives both in that order, and a version with no step gives an empty list.
     */
    private List<SchemaUpdateStep> findSuitableSchemaUpdaters(int schemaVersion) {
        List<SchemaUpdateStep> result = new ArrayList<>();
        boolean keepGoing;
        int currentVersion = schemaVersion;
        do {
            keepGoing = false;
            for (SchemaUpdateStep schemaUpdater : schemaUpdaters) {
                if (currentVersion == schemaUpdater.getFromVersion()) {
                    result.add(schemaUpdater);
                    currentVersion = schemaUpdater.getToVersion();
                    keepGoing = true;
                    break;
                }
            }
        } while (keepGoing);
        // Returned immutable, so the caller cannot alter the sequence to apply.
        return ImmutableList.copyOf(result);
    }

    /**
     * Runs on the database executor at HIGH priority without blocking; Locale.UK groups thousands
     * with commas, e.g. 1234567 is logged as 1,234,567.
     */
    private void logGameCount() {
        final DatabaseServer databaseServer = Services.getInstance().getDatabase();
        databaseServer.submit(() -> {
            DatabaseTemplate queryRunner = databaseServer.getQueryRunner();
            int count = queryRunner.queryForInt("SELECT count(*) FROM hand");
            String formattedCount = NumberFormat.getIntegerInstance(Locale.UK).format(count);
            Log.info("Database, hero hand count: " + formattedCount);
        }, DatabaseTaskPriority.HIGH);
    }

    /**
     * Blocks until the service runs. A failure caused by ConnectionLimitException counts as
     * LOCKED (the database is already open elsewhere); any other failure counts as CORRUPTED.
     */
    private DatabaseCheckStatus startDB() {
        Service service = DatabaseServer.getInstance().startAsync();
        try {
            service.awaitRunning();
        } catch (Exception e) {
            Log.error("StartDB failed", e);
            // Only the direct cause is checked, so a ConnectionLimitException wrapped one level
            // deeper is classed as CORRUPTED.
            return e.getCause() instanceof ConnectionLimitException ? DatabaseCheckStatus.LOCKED : DatabaseCheckStatus.CORRUPTED;
        }
        return DatabaseCheckStatus.GOOD;
    }

    /**
     * Shows the already-open message, then ends the process on the event thread; it never returns
     * to the caller normally.
     */
    private void handleLockedDatabase(JFrame mainFrame) throws InterruptedException, InvocationTargetException {
        final String mainMessage = Messages2.getMessage("databasechecker.databasealreadyopen.mainmessage", AppSettings.APP_NAME);
        final String subMessage = Messages2.getMessage("databasechecker.databasealreadyopen.submessage", AppSettings.APP_NAME);
        final String button = Messages2.getMessage("button.quit");
        SwingUtilities.invokeAndWait(() -> {
            DialogUtils.showInfoDialog(mainFrame, mainMessage, subMessage, button);
            System.exit(0);
        });
    }

    /**
     * Deletes the database folder after the message is dismissed, then exits; the deletion happens
     * however the dialog is closed.
     */
    private void handleCorruptedDatabase(JFrame mainFrame) throws InterruptedException, InvocationTargetException {
        final String mainMessage = Messages2.getMessage("databasechecker.databasenotclosedcleanly.mainmessage", AppSettings.APP_NAME);
        final String subMessage = Messages2.getMessage("databasechecker.databasenotclosedcleanly.submessage", AppSettings.APP_NAME);
        final String button = Messages2.getMessage("button.quit");
        SwingUtilities.invokeAndWait(() -> {
            DialogUtils.showInfoDialog(mainFrame, mainMessage, subMessage, button);
            deleteDatabase();
            System.exit(0);
        });
    }

    /**
     * Both outcomes end the process: reset deletes the database through performQuickUpdate and
     * exits, quit exits directly. The one-element array carries the answer out of the lambda.
     */
    private void confirmReset() throws InterruptedException, InvocationTargetException {
        final boolean[] answer = {false};
        SwingUtilities.invokeAndWait(() -> {
            answer[0] = DialogUtils.showConfirmDialog(
                    null,
                    Messages2.getMessage("databasechecker.resetdatabase.mainmessage"),
                    Messages2.getMessage("databasechecker.resetdatabase.submessage"),
                    Messages2.getMessage("button.reset"),
                    Messages2.getMessage("button.quit"));
        });
        if (answer[0]) {
            performQuickUpdate();
        } else {
            System.exit(0);
        }
    }

    /**
     * The server is stopped and awaited before the folder is deleted, so deletion starts only
     * after the service has terminated; the process exits after the completion message.
     */
    @SneakyThrows
    private void performQuickUpdate() {
        DatabaseServer.getInstance().stopAsync();
        DatabaseServer.getInstance().awaitTerminated();
        deleteDatabase();
        SwingUtilities.invokeAndWait(() -> {
            JOptionPane.showMessageDialog(
                    null,
                    Messages2.getMessage("databasechecker.resetdatabase.completed"));
        });
        System.exit(0);
    }

    /**
     * Applies steps strictly one after another. For each, the opening dialog is hidden and a
     * progress dialog built on the event thread, the dialog reaches the worker through an
     * AtomicReference, and worker.get() blocks this thread until the step is done. A failed step
     * is handed to CrashReporter wrapped in a RuntimeException, and the loop goes on only if that
     * call returns.
     */
    @SneakyThrows
    private void performSafeUpdate(final Launcher launcher, List<SchemaUpdateStep> applicableUpdaters) {
        for (final SchemaUpdateStep schemaUpdater : applicableUpdaters) {
            Log.info("Applying schema update from " + schemaUpdater.getFromVersion() + " to " + schemaUpdater.getToVersion());
            final AtomicReference<ProgressDialog> dialogRef = new AtomicReference<>();
            SwingUtilities.invokeAndWait(() -> {
                launcher.hideOpeningDialog();
                dialogRef.set(createProgressDialog(schemaUpdater));
            });
            DatabaseUpdateWorker worker = new DatabaseUpdateWorker(dialogRef.get(), schemaUpdater);
            worker.execute();
            try {
                worker.get();
            } catch (InterruptedException e) {
                // Interruption is rethrown unchecked, which stops the remaining steps.
                throw new RuntimeException(e);
            } catch (ExecutionException e) {
                CrashReporter reporter = new CrashReporter();
                RuntimeException err = new RuntimeException("Problem updating database", e);
                reporter.uncaughtException(Thread.currentThread(), err);
            }
        }
    }

    /**
     * Failures are shown to the user with the exception text instead of being thrown, so callers
     * continue regardless.
     */
    private void deleteDatabase() {
        try {
            DatabaseServer.deleteDerbyFolder();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, Messages2.getMessage("databasechecker.unabletodeletedatabase") + ": " + e.getMessage());
        }
    }

    /**
     * GOOD only comes from a start that reached the running state.
     */
    public enum DatabaseCheckStatus {GOOD, LOCKED, CORRUPTED}

}
