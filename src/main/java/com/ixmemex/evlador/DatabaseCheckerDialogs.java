/*
 * Implements the database checker's prompt callbacks as Swing dialogs and makes each one a
 * blocking call for the checker's thread. Most methods hand their dialog to runOnEventThread,
 * which waits on the event dispatch thread. The answer comes back through a holder read after the
 * wait ends. Choice methods start from a default, QUIT or CANCEL, which stays when the response
 * matches no offered button. onUpdaterStep shows a progress dialog and then blocks until an
 * UpdateWorker finishes. Dialogs get their parent from frameSupplier or from the launcher's main
 * frame, and the launcher is null when the instance comes from create().
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.database.DatabaseCheckerPrompts;
import com.ixmemex.evlador.database.DatabaseFolder;
import com.ixmemex.evlador.database.updaters.SchemaUpdate;
import com.ixmemex.evlador.gui.ComponentFactory;
import com.ixmemex.evlador.gui.DatabaseFolders;
import com.ixmemex.evlador.gui.MessageDialogs;
import com.ixmemex.evlador.gui.actions.DatabaseAction;
import com.ixmemex.evlador.gui.database.UpdateWorker;
import com.ixmemex.evlador.gui.forms.ProgressDialog;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;

import java.io.File;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

public final class DatabaseCheckerDialogs implements DatabaseCheckerPrompts {
    /**
     * Can be null when built through create(); confirmReset checks for null, but the methods that
     * call getMainFrame directly do not.
     */
    private final Launcher launcher;
    /**
     * Gives the parent window for most dialogs; it is asked again on each dialog rather than
     * cached here.
     */
    private final Supplier<JFrame> frameSupplier;

    public DatabaseCheckerDialogs(Launcher launcher, Supplier<JFrame> frameSupplier) {
        this.launcher = launcher;
        this.frameSupplier = frameSupplier;
    }

    /**
     * Builds a standalone instance with no launcher. One hidden JFrame is created up front, and
     * the supplier returns that same frame on every call.
     */
    public static DatabaseCheckerDialogs create() {
        JFrame frame = new JFrame();
        return new DatabaseCheckerDialogs(null, () -> {
            return frame;
        });
    }

    @Override
    public DatabaseFolder.MissingChoice chooseMissingFolderAction(File currentFolder) {
        // QUIT is the result whenever the response equals none of the three labels, which includes
        // the quit button passed as the extra option.
        AtomicReference<DatabaseFolder.MissingChoice> choice = new AtomicReference<>(DatabaseFolder.MissingChoice.QUIT);
        runOnEventThread(() -> {
            String tryAgain = Translations.translate("database.folder.missing.tryagain");
            String another = Translations.translate("database.folder.missing.another");
            String useDefault = Translations.translate("database.folder.missing.default");
            // The current folder's path and the app name are substituted into the translated
            // texts. The three labels are offered as buttons and the quit text as a separate
            // option.
            Object response = MessageDialogs.showOptionDialog(this.frameSupplier.get(), Translations.translate("database.folder.missing.message", currentFolder.getPath()), Translations.translate("database.folder.missing.submessage", AppConstants.APP_NAME), new String[]{tryAgain, another, useDefault}, Translations.translate("button.quit"));
            if (tryAgain.equals(response)) {
                choice.set(DatabaseFolder.MissingChoice.TRY_AGAIN);
            } else if (another.equals(response)) {
                choice.set(DatabaseFolder.MissingChoice.CHOOSE_ANOTHER);
            } else if (useDefault.equals(response)) {
                choice.set(DatabaseFolder.MissingChoice.USE_DEFAULT);
            }
        });
        return choice.get();
    }

    @Override
    public File getChosenFolder() {
        // A holder is needed because the lambda cannot assign a local, and the value is read only
        // after invokeAndWait has returned.
        AtomicReference<File> folder = new AtomicReference<>();
        runOnEventThread(() -> {
            folder.set(DatabaseFolders.chooseDatabaseFolder(this.frameSupplier.get()));
            // The quit notice is shown only when a folder was actually picked; a null result from
            // the chooser skips it and is returned as is.
            if (folder.get() != null) {
                MessageDialogs.showInfoDialog(this.frameSupplier.get(), Translations.translate("preferences.database.quit"), "", Translations.translate("button.quit"));
            }
        });
        return folder.get();
    }

    @Override
    public DatabaseCheckerPrompts.MigrationChoice chooseMigration(String path) {
        // Defaults to CANCEL, so the cancel option and any other response not equal to a button
        // title map to cancel.
        AtomicReference<DatabaseCheckerPrompts.MigrationChoice> choice = new AtomicReference<>(DatabaseCheckerPrompts.MigrationChoice.CANCEL);
        runOnEventThread(() -> {
            String reset = Translations.translate("resetdatabase.confirmation.resetdatabase");
            String migrate = Translations.translate("databasemigration.db.migrate");
            String[] buttonTitles = {reset, migrate};
            String cancel = Translations.translate("button.cancel");
            // The new database path is inserted in bold inside HTML line breaks, below the
            // translated choices text.
            Object response = MessageDialogs.showOptionDialog(this.frameSupplier.get(), Translations.translate("databasemigration.migration.mandatory.message", AppConstants.APP_NAME), Translations.translate("databasemigration.migration.choices.message", AppConstants.APP_NAME) + "<br><br><b>" + Translations.translate("databasemigration.migration.new.database.path", path) + "</b><br><br>", buttonTitles, cancel);
            if (response == reset) {
                choice.set(DatabaseCheckerPrompts.MigrationChoice.RESET);
            } else if (response == migrate) {
                choice.set(DatabaseCheckerPrompts.MigrationChoice.MIGRATE);
            }
        });
        return choice.get();
    }

    @Override
    public void confirmReset() {
        runOnEventThread(() -> {
            // Without a launcher, the supplied frame serves as the parent for the reset action.
            new DatabaseAction().execute(this.launcher != null ? this.launcher.getMainFrame() : this.frameSupplier.get());
        });
    }

    @Override
    public boolean isUpdateAllowed() {
        return MessageDialogs.showConfirmDialog(this.frameSupplier.get(), Translations.translate("databasemigration.db.migrate") + "?", Translations.translate("databasemigration.db.migration.dialog.instructions"), Translations.translate("button.ok"), Translations.translate("button.cancel"));
    }

    @Override
    public void onProgress(long success, long total) {
        runOnEventThread(() -> {
            // The success and total counts are boxed into the translated warning text; for example
            // 40 and 50 fill the message's two placeholders.
            MessageDialogs.showWarningDialog(this.frameSupplier.get(), Translations.translate("databasemigration.incomplete.mainmessage", Long.valueOf(success), Long.valueOf(total)), Translations.translate("databasemigration.incomplete.submessage", AppConstants.APP_NAME, AppConstants.SUPPORT_EMAIL), Translations.translate("button.quit"));
        });
    }

    @Override
    public void onStart() {
        // These texts are translated on the calling thread and then captured by the lambda, which
        // only shows the dialog.
        String message = Translations.translate("databasechecker.databasealreadyopen.mainmessage", AppConstants.APP_NAME);
        String submessage = Translations.translate("databasechecker.databasealreadyopen.submessage", AppConstants.APP_NAME);
        String button = Translations.translate("button.quit");
        runOnEventThread(() -> {
            MessageDialogs.showErrorDialog(this.frameSupplier.get(), message, submessage, button);
        });
    }

    @Override
    public void onFinish() {
        String message = Translations.translate("databasechecker.databasenotclosedcleanly.mainmessage", AppConstants.APP_NAME);
        String submessage = Translations.translate("databasechecker.databasenotclosedcleanly.submessage", AppConstants.APP_NAME);
        String button = Translations.translate("button.quit");
        runOnEventThread(() -> {
            MessageDialogs.showErrorDialog(this.frameSupplier.get(), message, submessage, button);
        });
    }

    @Override
    public void onWarning() {
        runOnEventThread(() -> {
            MessageDialogs.showWarningDialog(null, Translations.translate("databasechecker.newerdatabase.mainmessage", AppConstants.APP_NAME), Translations.translate("databasechecker.newerdatabase.submessage", AppConstants.APP_NAME), Translations.translate("button.quit"));
        });
    }

    @Override
    public boolean isRetryAllowed() {
        // A one-element array acts as a mutable holder that the lambda can write into.
        boolean result[] = {false};
        runOnEventThread(() -> {
            result[0] = MessageDialogs.showConfirmDialog(null, Translations.translate("databasechecker.resetdatabase.mainmessage"), Translations.translate("databasechecker.resetdatabase.submessage"), Translations.translate("button.reset"), Translations.translate("button.quit"));
        });
        return result[0];
    }

    @Override
    public DatabaseCheckerPrompts.UpdateChoice chooseUpdate() {
        AtomicReference<DatabaseCheckerPrompts.UpdateChoice> choice = new AtomicReference<>(DatabaseCheckerPrompts.UpdateChoice.QUIT);
        runOnEventThread(() -> {
            // Uses the launcher directly, so this prompt needs an instance built with a launcher.
            JFrame mainFrame = this.launcher.getMainFrame();
            String updateNow = Translations.translate("databasechecker.updateneeded.updatedatabasenow");
            String resetDb = Translations.translate("resetdatabase.confirmation.resetdatabase");
            Object response = MessageDialogs.showOptionDialog(mainFrame, Translations.translate("databasechecker.updateneeded.mainmessage"), Translations.translate("databasechecker.updateneeded.submessage"), new String[]{updateNow, resetDb}, Translations.translate("databasechecker.updateneeded.quitandupdatelater"));
            if (response == updateNow) {
                choice.set(DatabaseCheckerPrompts.UpdateChoice.UPDATE);
            } else if (response == resetDb) {
                choice.set(DatabaseCheckerPrompts.UpdateChoice.RESET);
            }
        });
        return choice.get();
    }

    @Override
    public boolean isValidPath(String path) {
        boolean confirm[] = {false};
        runOnEventThread(() -> {
            confirm[0] = MessageDialogs.showConfirmDialog(this.launcher.getMainFrame(), Translations.translate("databasechecker.notenoughdiskspace.mainmessage", path), Translations.translate("databasechecker.notenoughdiskspace.submessage"), Translations.translate("databasechecker.notenoughdiskspace.retry"), Translations.translate("databasechecker.updateneeded.quitandupdatelater"));
        });
        return confirm[0];
    }

    @Override
    public void onCancel() {
        runOnEventThread(() -> {
            JOptionPane.showMessageDialog(null, Translations.translate("databasechecker.resetdatabase.completed"));
        });
    }

    @Override
    public void onUpdaterStep(SchemaUpdate update) {
        try {
            // The dialog must be built on the event thread, so it is created inside invokeAndWait
            // and passed out through this reference.
            AtomicReference<ProgressDialog> progressRef = new AtomicReference<>();
            SwingUtilities.invokeAndWait(() -> {
                // The opening dialog is hidden before the progress dialog appears, in the same
                // event-thread step.
                this.launcher.hideOpeningDialog();
                progressRef.set(createProgressDialog(update));
            });
            SwingWorker<?, ?> worker = new UpdateWorker(progressRef.get(), update);
            worker.execute();
            try {
                // get blocks this thread until the worker finishes, so the checker does not
                // continue until the schema update has completed or failed.
                worker.get();
            } catch (ExecutionException e) {
                // Unwraps the worker's failure so callers see the original exception rather than
                // ExecutionException; the outer catch then rethrows it unchecked.
                throw (e.getCause() != null ? e.getCause() : e);
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public void onComplete() {
        runOnEventThread(() -> {
            String message = Translations.translate("databasechecker.updatefailed.mainmessage", AppConstants.APP_NAME);
            String submessage = Translations.translate("databasechecker.updatefailed.submessage", AppConstants.APP_NAME, AppConstants.SUPPORT_EMAIL);
            String button = Translations.translate("errorreporter.confirm.quit");
            MessageDialogs.showErrorDialog(this.launcher.getMainFrame(), message, submessage, button);
        });
    }

    @Override
    public void onError(String errorMessage) {
        JOptionPane.showMessageDialog(null, Translations.translate("databasechecker.unabletodeletedatabase") + ": " + errorMessage);
    }

    private ProgressDialog createProgressDialog(SchemaUpdate update) {
        ProgressDialog progressDialog = new ProgressDialog(null, false, AppConstants.APP_NAME);
        ComponentFactory.setupDialog(progressDialog);
        // The bar starts at step 1 out of update.getOrder(); for an order of 5 the bar shows 1 of
        // 5 and the message is filled with 1 and 5.
        progressDialog.setValue(1);
        progressDialog.setMaximum(update.getOrder());
        progressDialog.setIndeterminate(false);
        progressDialog.setMessage(Translations.translate("databasechecker.update.progressmessage", 1, Integer.valueOf(update.getOrder())));
        progressDialog.pack();
        // A null argument to setLocationRelativeTo centres the dialog on the screen.
        progressDialog.setLocationRelativeTo(null);
        progressDialog.setVisible(true);
        return progressDialog;
    }

    private static void runOnEventThread(Runnable runnable) {
        try {
            // invokeAndWait throws an Error when called on the event dispatch thread itself, so
            // callers must be on another thread. Exceptions from the runnable arrive wrapped in
            // InvocationTargetException and are rethrown as they are.
            SwingUtilities.invokeAndWait(runnable);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so checked throwables pass through unchanged. The
        // RuntimeException return type lets callers write throw sneakyThrow(...) so the compiler
        // treats the branch as ending.
        throw (T) thrown;
    }
}
