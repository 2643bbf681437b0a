/*
 * Starts the database at launch, exits the program when the start fails, and brings an old schema
 * up to date through a chain of updaters before posting a start-up event. checkAndStartDatabase is
 * the main path. startDB classifies the start result, and the locked and corrupted handlers show a
 * dialog and exit. Then the stored version q.a().l() is compared with the highest target version
 * in schemaUpdaters, and on a mismatch updateDatabase asks the user to update, reset or quit.
 * doDerbySwitch runs that same path behind a mandatory migration dialog, while the reset paths
 * delete the database and exit. Dialogs run on the Swing event thread through invokeAndWait, which
 * throws an Error when called from that thread, so checkAndStartDatabase and doDerbySwitch must be
 * called from another thread.
 */
package com.ixmemex.evlador.database;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.database.d.b;
import com.ixmemex.evlador.database.d.e;
import com.ixmemex.evlador.database.d.j;
import com.ixmemex.evlador.event.d;
import com.ixmemex.evlador.gui.actions.bb;
import com.ixmemex.evlador.gui.ay;
import com.ixmemex.evlador.gui.fy;
import com.ixmemex.evlador.j_2;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.services.c;
import com.ixmemex.evlador.translations.a;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.Service;
import com.evlador.parser.logger.Log;
import com.evlador.parser.util.SystemUtils;

import java.io.File;
import java.io.IOException;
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
import javax.swing.SwingWorker;

public class DatabaseChecker {

    /**
     * Outcome of startDB. checkAndStartDatabase exits the program on both LOCKED and CORRUPTED, so
     * only GOOD lets start-up go on.
     */
    public enum DatabaseCheckStatus {
        GOOD,
        LOCKED,
        CORRUPTED,
    }

    // Schema updaters, each taking the database from one schema version to the next
    private final static List<e> schemaUpdaters = ImmutableList.of(
            new com.ixmemex.evlador.database.d.f(),
            new com.ixmemex.evlador.database.d.g(),
            new com.ixmemex.evlador.database.d.h(),
            new com.ixmemex.evlador.database.d.i(),
            new j(),
            new com.ixmemex.evlador.database.d.k(),
            new com.ixmemex.evlador.database.d.l(),
            new com.ixmemex.evlador.database.d.m(),
            new com.ixmemex.evlador.database.d.n(),
            new com.ixmemex.evlador.database.d.o(),
            new com.ixmemex.evlador.database.d.p(),
            new com.ixmemex.evlador.database.d.q(),
            new com.ixmemex.evlador.database.d.r(),
            new com.ixmemex.evlador.database.d.s(),
            new com.ixmemex.evlador.database.d.t(),
            new com.ixmemex.evlador.database.d.u(),
            new com.ixmemex.evlador.database.d.v(),
            new com.ixmemex.evlador.database.d.w(),
            new com.ixmemex.evlador.database.d.x(),
            new com.ixmemex.evlador.database.d.y(),
            new com.ixmemex.evlador.database.d.z(),
            new com.ixmemex.evlador.database.d.aa(),
            new com.ixmemex.evlador.database.d.ab(),
            new com.ixmemex.evlador.database.d.ac(),
            new com.ixmemex.evlador.database.d.ad(),
            new com.ixmemex.evlador.database.d.ae(),
            new com.ixmemex.evlador.database.d.af(),
            new com.ixmemex.evlador.database.d.ag(),
            new com.ixmemex.evlador.database.d.ah(),
            new com.ixmemex.evlador.database.d.ai()
    );

    public boolean checkDerbyDatabase() {
        return q.a().b();
    }

    /**
     * Loops on a mandatory migration dialog. Choosing reset runs the bb action and shows the
     * dialog again, declining the migrate confirmation also shows it again, and any other answer
     * breaks out and returns false. Returns true after a confirmed migration, or when the thrown
     * exception's message contains the Derby shutdown text.
     */
    public boolean doDerbySwitch(final Launcher launcher, final JFrame mainFrame) {
        // AtomicBoolean holders carry the dialog choice out of the invokeAndWait lambda, which can
        // only capture effectively final locals.
        final AtomicBoolean      resetDatabaseClicked = new AtomicBoolean(false);
        final AtomicBoolean      migrateDatabaseClicked = new AtomicBoolean(false);
        try {
            while (true) {
                SwingUtilities.invokeAndWait(() -> {
                    String databasePath;
                    String responsePath = i.c();
                    // Normalizes separators for display: on Windows "C:/data/db" becomes
                    // "C:\data\db", and elsewhere backslashes become slashes. Pattern and
                    // replacement are both regex-escaped, so "\\\\" stands for one backslash.
                    if (SystemUtils.IS_OS_WINDOWS) {
                        databasePath = responsePath.replaceAll("/","\\\\");
                    } else {
                        databasePath = responsePath.replaceAll("\\\\","/");
                    }
                    String choice1 = a.a("resetdatabase.confirmation.resetdatabase");
                    String choice2 = a.a("databasemigration.db.migrate");
                    String[] options = {choice1, choice2};
                    String cancelString = a.a("button.cancel");
                    Object response = ay.a(mainFrame, a.a("databasemigration.migration.mandatory.message", com.ixmemex.evlador.util.k.g), a.a("databasemigration.migration.choices.message", com.ixmemex.evlador.util.k.g) + "<br><br><b>" + a.a("databasemigration.migration.new.database.path", databasePath) + "</b><br><br>", options, cancelString);
                    // Identity comparison: a choice counts only if ay.a returns the very String
                    // instance passed in options. Any other result leaves both flags false, which
                    // breaks the loop below.
                    resetDatabaseClicked.set(response == choice1);
                    migrateDatabaseClicked.set(response == choice2);
                });
                if (resetDatabaseClicked.get()) {
                    SwingUtilities.invokeAndWait(() -> {
                        final bb resetDatabase = new bb();
                        resetDatabase.a(mainFrame);
                    });
                } else if (migrateDatabaseClicked.get()) {
                    // b.a() and b.b() bracket the whole start-and-update path. If
                    // checkAndStartDatabase throws, b.b() is skipped and the exception goes to the
                    // catch below.
                    if (ay.a(mainFrame, a.a("databasemigration.db.migrate") + "?", a.a("databasemigration.db.migration.dialog.instructions"), a.a("button.ok"), a.a("button.cancel"))) {
                        b.a();
                        checkAndStartDatabase(launcher, mainFrame);
                        b.b();
                        return true;
                    }
                } else break;
            }
        } catch (final Exception exception) {
            // This exception is built into Derby.
            if (exception.getMessage() != null && exception.getMessage().contains("Derby system shutdown")) {
                Log.info("Database migration OK, shut down Derby database");
                return true;
            } else {
                Log.error("Database migration to Derby failed", exception);
                // On any other failure the k.S flag is set before shutting down. This makes a
                // later startDB test for com.evlador.a.a.c instead of com.evlador.a.a.i when
                // deciding on LOCKED. Errors from shutDown are ignored, so false is still
                // returned.
                com.ixmemex.evlador.util.k.S = true;
                try {
                    q.a().shutDown();
                } catch (Exception ignored) {
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Highest target version b() among the updaters, or 0 for an empty list. The stored version is
     * compared with this for equality, so a stored version above it also counts as outdated.
     */
    public static int fetchLatestSchemaVersion() {
        int versionNumber = 0;
        for (e schemaUpdater : schemaUpdaters) {
            final int toVersion = schemaUpdater.b();
            if (toVersion > versionNumber) {
                versionNumber = toVersion;
            }
        }
        return versionNumber;
    }

    /**
     * Builds and shows the progress dialog for one updater. It creates Swing components, so its
     * only caller, performSafeUpdate, runs it inside invokeAndWait. The updater's c() value goes
     * both to a() and into the message, together with 1.
     */
    private com.ixmemex.evlador.gui.forms.ab createProgressDialog(final e schemaUpdater) {
        final com.ixmemex.evlador.gui.forms.ab progressDialog = new com.ixmemex.evlador.gui.forms.ab(null, false, com.ixmemex.evlador.util.k.g);
        fy.e(progressDialog);
        progressDialog.c(1);
        progressDialog.a(schemaUpdater.c());
        progressDialog.a(false);
        progressDialog.a(a.a("databasechecker.update.progressmessage", 1, schemaUpdater.c()));
        progressDialog.pack();
        progressDialog.setLocationRelativeTo(null);
        progressDialog.setVisible(true);
        return progressDialog;
    }

    public void checkAndStartDatabase(final Launcher launcher, final JFrame mainFrame) throws InterruptedException, InvocationTargetException {
        final DatabaseCheckStatus status = startDB();

        // Both handlers call System.exit(0) inside the event-thread runnable, so the schema check
        // below runs only after GOOD.
        if (status == DatabaseCheckStatus.LOCKED) {
            handleLockedDatabase(mainFrame);
        } else if (status == DatabaseCheckStatus.CORRUPTED) {
            handleCorruptedDatabase(mainFrame);
        }

        // Check for schema updates.
        int version = q.a().l();
        // Any mismatch, lower or higher, triggers updateDatabase. A version no updater starts from
        // ends in confirmReset.
        boolean databaseIsUpToDate = version == fetchLatestSchemaVersion();

        if (!databaseIsUpToDate) {
            updateDatabase(launcher, version);
        }

        logGameCount();

        com.ixmemex.evlador.database.a.p.a();

        // Posted last, once the database has started and any schema update has returned.
        d.a().b(new com.ixmemex.evlador.event.b());
    }

    // The schema is outdated: ask the user whether to update it in place, reset the database or quit.
    private void updateDatabase(final Launcher launcher, final int oldVersion) {
        try {
            // This local list shadows the static field of the same name.
            final List<e> schemaUpdaters = findSuitableSchemaUpdaters(oldVersion);
            Log.info("Found " + schemaUpdaters.size() + " database schema updates");

            // Empty when no updater starts at oldVersion, for example a version above the latest.
            // The only choices left are then reset or quit, and both end the program.
            if (schemaUpdaters.isEmpty()) {
                confirmReset();   // Can't do anything
            } else {
                final AtomicBoolean inPlaceUpdateClicked = new AtomicBoolean(false);
                final AtomicBoolean resetDatabaseClicked = new AtomicBoolean(false);

                // Repeats the choice dialog. After a reset it reappears, an in-place update
                // returns, and the close button exits the program.
                while (true) {
                    SwingUtilities.invokeAndWait(() -> {
                        JFrame mainFrame = launcher.getMainFrame();
                        final String updateNow = a.a("databasechecker.updateneeded.mainmessage");

                        final String coreMessage = a.a("databasechecker.updateneeded.submessage");
                        String choice1 = a.a("resetdatabase.confirmation.resetdatabase");
                        final String buttonText = a.a("databasechecker.updateneeded.updatedatabasenow");
                        final String[] buttons = {buttonText, choice1};
                        final String closeButtonText = a.a("databasechecker.updateneeded.quitandupdatelater");
                        final Object response = ay.a(mainFrame, updateNow, coreMessage, buttons, closeButtonText);
                        inPlaceUpdateClicked.set(response == buttonText);
                        resetDatabaseClicked.set(response == choice1);
                    });

                    if (resetDatabaseClicked.get()) {
                        SwingUtilities.invokeAndWait(() -> {
                            JFrame mainFrame = launcher.getMainFrame();
                            final bb resetDatabase = new bb();
                            resetDatabase.a(mainFrame);
                        });
                    } else if (inPlaceUpdateClicked.get()) {
                        while (true) {
                            // The value t.a gives for the file at k.V is divided by 1024 with
                            // integer division (5000 gives 4) and compared with au.c(). Each retry
                            // recomputes both; the undivided value is kept for the message.
                            final long bytesNeededToUpdate = com.ixmemex.evlador.util.t.a(new File(com.ixmemex.evlador.util.k.V));
                            final long kilobytesNeededToUpdate = com.ixmemex.evlador.util.t.a(new File(com.ixmemex.evlador.util.k.V)) / 1024;

                            if (kilobytesNeededToUpdate <= com.ixmemex.evlador.util.au.c()) {
                                performSafeUpdate(launcher, schemaUpdaters);
                                // After all updaters have run, a Callable calling q.a().g() and
                                // returning null is passed to q.a().a. Then control returns to
                                // checkAndStartDatabase.
                                q.a().a(() -> {
                                    q.a().g();
                                    return null;
                                });
                                return;
                            } else {
                                final AtomicBoolean yesNo = new AtomicBoolean(false);
                                SwingUtilities.invokeAndWait(() -> {
                                    final String megabytes = com.ixmemex.evlador.util.t.a(bytesNeededToUpdate);
                                    final String notEnoughDiskSpaceMessage = a.a("databasechecker.notenoughdiskspace.mainmessage", megabytes);
                                    final String subMessage = a.a("databasechecker.notenoughdiskspace.submessage");
                                    final String opt1 = a.a("databasechecker.notenoughdiskspace.retry");
                                    final String opt2 = a.a("databasechecker.updateneeded.quitandupdatelater");
                                    yesNo.set(ay.a(launcher.getMainFrame(), notEnoughDiskSpaceMessage, subMessage, opt1, opt2));
                                });
                                // Retry loops back to recompute the check; the other button ends
                                // the program.
                                if (!yesNo.get()) {
                                    System.exit(0);
                                }
                            }
                        }
                    } else {
                        System.exit(0);
                    }
                }
            }
        } catch (final Throwable exception) {
            // Checked exceptions from invokeAndWait are rethrown unchanged through sneakyThrow, so
            // this method needs no throws clause.
            throw sneakyThrow(exception);
        }
    }

    public void resetDatabaseIfRequired() {
        // Runs only when the DELETE_DATABASE_AT_STARTUP preference is set.
        // DELETE_DATABASE_WAS_DONE is set before the delete, and the trigger is cleared only after
        // loader.j.a(). An exception escaping in between therefore leaves the trigger set for the
        // next start.
        if (Preferences.getBoolean(UserDefaults.DELETE_DATABASE_AT_STARTUP)) {
            Preferences.setBoolean(UserDefaults.DELETE_DATABASE_WAS_DONE, true);
            deleteDatabase();
            com.ixmemex.evlador.loader.j.a();
            Preferences.setBoolean(UserDefaults.DELETE_DATABASE_AT_STARTUP, false);
        }
    }

    // Chains the updaters that lead from the given version up to the latest reachable one.
    private List<e> findSuitableSchemaUpdaters(int oldVersion) {
        List<e> retval = new ArrayList<>();
        int legacyVersion = oldVersion;
        boolean atLeastOneUpdateAdded;
        // Example: oldVersion 3 with updaters 3→4 and 4→5 picks 3→4, then 4→5, then finds none
        // starting at 5 and stops. The break takes the first match in list order, so when two
        // updaters share a start version the earlier one wins.
        do {
            atLeastOneUpdateAdded = false;
            for (final e schemaUpdater : schemaUpdaters) {
                if (legacyVersion == schemaUpdater.a()) {
                    retval.add(schemaUpdater);
                    legacyVersion = schemaUpdater.b(); 
                    atLeastOneUpdateAdded = true;
                    break;                          // no need to search any more
                }
            }
        } while (atLeastOneUpdateAdded);
        // An immutable copy is returned; the caller only iterates it.
        return ImmutableList.copyOf(retval);
    }

    private void logGameCount() {
        // Log the number of hands in the database
        final q database = c.a().c();
        database.a(() -> {
            final int gameCount = database.i().a("SELECT count(*) FROM hand");
            Log.info("Database, hero hand count: " + NumberFormat.getIntegerInstance(Locale.UK).format(gameCount));
        }, DatabaseTaskPriority.HIGH);
    }

    /**
     * This starts the database and checks that it is in a good state. Exceptions mean it's locked or corrupted.
     *
     * @return The current state of the database, (locked, corrupt, good).
     */
    private DatabaseCheckStatus startDB() {
        final Service service = q.a().startAsync();
        try {
            // Blocks until running. When the service fails, Guava's awaitRunning throws an
            // IllegalStateException whose getCause() is the start failure, and that cause decides
            // the status below.
            service.awaitRunning();
        } catch (final Exception exception) {
            Log.error("StartDB failed", exception);
            // Which exception type means LOCKED depends on k.S, which doDerbySwitch sets to true
            // after a failed migration. Every other failure counts as CORRUPTED.
            if (! com.ixmemex.evlador.util.k.S) {
                if (exception.getCause() instanceof com.evlador.a.a.i) {
                    return DatabaseCheckStatus.LOCKED;
                }
            } else {
                if (exception.getCause() instanceof com.evlador.a.a.c) {
                    return DatabaseCheckStatus.LOCKED;
                }
            }
            return DatabaseCheckStatus.CORRUPTED;
        }
        return DatabaseCheckStatus.GOOD;
    }

    /**
     * Shows a dialog with only a quit button, then exits inside the event-thread runnable, so
     * invokeAndWait never returns to the caller.
     */
    private void handleLockedDatabase(final JFrame mainFrame) throws InterruptedException, InvocationTargetException {
        final String message = a.a("databasechecker.databasealreadyopen.mainmessage",                  com.ixmemex.evlador.util.k.g);
        final String submessage = a.a("databasechecker.databasealreadyopen.submessage", com.ixmemex.evlador.util.k.g);
        final String quitButtonText = a.a("button.quit");

        Runnable runnable = () -> {
            ay.b(mainFrame, message, submessage, quitButtonText);
            System.exit(0);
        };
        SwingUtilities.invokeAndWait(runnable);
    }

    /**
     * Same as the locked case, but the database is deleted after the dialog closes and before
     * exiting.
     */
    private void handleCorruptedDatabase(final JFrame mainFrame) throws InterruptedException, InvocationTargetException {
        final String message = a.a("databasechecker.databasenotclosedcleanly.mainmessage", com.ixmemex.evlador.util.k.g);
        final String submessage = a.a("databasechecker.databasenotclosedcleanly.submessage", com.ixmemex.evlador.util.k.g);
        final String quitButtonText = a.a("button.quit");

        Runnable runnable = () -> {
            ay.b(mainFrame, message, submessage, quitButtonText);
            deleteDatabase();
            System.exit(0);
        };
        SwingUtilities.invokeAndWait(runnable);
    }

    private void confirmReset() throws InterruptedException, InvocationTargetException {
        // A one-element array holds the answer because the lambda cannot assign a local. Reset
        // leads to performDatabaseReset, which also exits, and any other answer exits at once.
        final boolean[] yesNo = new boolean[]{false};
        SwingUtilities.invokeAndWait(() -> {
            yesNo[0] = ay.a(null, a.a("databasechecker.resetdatabase.mainmessage"), a.a("databasechecker.resetdatabase.submessage"), a.a("button.reset"), a.a("button.quit"));
        });
        if (yesNo[0]) {
            performDatabaseReset();
        } else {
            System.exit(0);
        }
    }

    private void performDatabaseReset() {
        try {
            boolean databaseReset = false;
            int resetAttempts = 0;

            // At most three stop attempts, since resetAttempts 0, 1 and 2 pass the check. A
            // running service is stopped and awaited, then q.a().f() is called. A failed attempt
            // waits 1.5 s before retrying.
            while (! databaseReset) {
                if (resetAttempts++ < 3) {
                    try {
                        if (q.a().isRunning()) {
                            q.a().stopAsync();
                            q.a().awaitTerminated();
                            q.a().f();
                        }
                        databaseReset = true;

                        // Need to give it a moment (!)
                        Thread.sleep(1_000);
                    } catch (final Exception exception) {
                        Log.error("Error stopping database server", exception);
                        Thread.sleep(1_500);
                    }
                } else {
                    break;
                }
            }
            // Deletion and the completion message happen whether or not a stop attempt succeeded,
            // then the program exits. An InterruptedException from the sleeps leaves through
            // sneakyThrow instead.
            deleteDatabase();
            SwingUtilities.invokeAndWait(() -> JOptionPane.showMessageDialog(null, a.a("databasechecker.resetdatabase.completed")));
            System.exit(0);
        } catch (final Throwable exception) {
            throw sneakyThrow(exception);
        }
    }

    private void performSafeUpdate(final Launcher launcher, final List<e> schemaUpdaters) {
        // Applies the updaters in chain order, one at a time. Each step gets a fresh progress
        // dialog on the event thread and a SwingWorker whose get() blocks this thread until that
        // step finishes.
        for (final e schemaUpdater : schemaUpdaters) {
            Log.info("Applying schema update from " + schemaUpdater.a() + " to " + schemaUpdater.b());
            final AtomicReference<com.ixmemex.evlador.gui.forms.ab> progressDialogRef = new AtomicReference<>();

            try {
                SwingUtilities.invokeAndWait(() -> {
                    launcher.hideOpeningDialog();
                    progressDialogRef.set(createProgressDialog(schemaUpdater));
                });
                final SwingWorker task = new com.ixmemex.evlador.gui.e.b(progressDialogRef.get(), schemaUpdater);
                task.execute();
                try {
                    task.get();
                } catch (InterruptedException einner) {
                    // Interruption is wrapped in a RuntimeException and leaves the method through
                    // sneakyThrow below.
                    throw new RuntimeException(einner);
                } catch (ExecutionException einner) {
                    // A failed step is passed to a j_2 handler, wrapped in a RuntimeException, and
                    // the loop then goes on to the next updater.
                    final j_2 exceptionHandler = new j_2();
                    exceptionHandler.uncaughtException(Thread.currentThread(), new RuntimeException("Problem updating database", einner));
                }
            } catch (final Throwable exception) {
                throw sneakyThrow(exception);
            }
        }
    }

    private void deleteDatabase() {
        try {
            // q.e() can throw IOException without declaring it
            if (false) {
                throw (IOException) null;
            }
            q.e();
        } catch (final IOException exception) {
            // A failure shows the message text but does not stop the caller, so the reset paths
            // still go on to exit afterwards.
            JOptionPane.showMessageDialog(null, a.a("databasechecker.unabletodeletedatabase") + ": " + exception.getMessage());
        }
    }

    // Rethrows any throwable unchanged without having to declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable throwable) throws T {
        // T is inferred as RuntimeException at each call site, so the compiler sees no checked
        // exception, while the erased cast throws the original throwable. Callers write throw
        // sneakyThrow(x) so the compiler knows control ends there.
        throw (T) throwable;
    }
}
