/*
 * Offers the user a database backup before version 9's first run, leaving the decision to
 * FirstRunBackupGate. offerBackup schedules checkFirstRun through the caller's runLater. The check
 * asks the gate and, unless the answer is OFFER outside demo mode, stores remembered decisions in
 * V9_BACKUP_OFFERED and settles the offer. Otherwise the offer dialog is shown on the event
 * thread, and the answer goes to the gate's runOffer together with runBackup and a step that marks
 * the offer as made. runBackup backs up to a dated file under Documents in the home folder through
 * DatabaseBackupsWorker, and its callback reports a saved or failed backup.
 */
package com.ixmemex.evlador.gui.database;

import com.ixmemex.evlador.DemoMode;
import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.gui.actions.DatabaseBackupAction;
import com.ixmemex.evlador.loader.FirstRunBackupGate;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
import com.evlador.parser.logger.Log;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.File;
import java.util.Date;
import java.util.function.Consumer;
import java.util.function.LongSupplier;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Offers a database backup before the first run of version 9. The answer is remembered.
 */
public final class FirstRunBackupOffer {

    private FirstRunBackupOffer() {
    }

    /**
     * Offers a backup when the backup gate decides so.
     * <p>A failure is logged and settles the offer.</p>
     *
     * @param runLater runs the check later
     * @param databaseCreationTime supplies the database creation time
     */
    public static void offerBackup(Consumer<Runnable> runLater, LongSupplier databaseCreationTime) {
        // Catching Throwable means even an Error from runLater settles the offer instead of
        // leaving it open.
        try {
            runLater.accept(() -> checkFirstRun(databaseCreationTime));
        } catch (Throwable ouch) {
            Log.error("Could not offer a backup before version 9's first run", ouch);
            FirstRunBackupGate.settleOffer();
        }
    }

    private static void checkFirstRun(LongSupplier databaseCreationTime) {
        try {
            FirstRunBackupGate.Decision decision = FirstRunBackupGate.decide(true, false, databaseCreationTime.getAsLong());
            // Demo mode skips the dialog even when the gate says OFFER; the decision's
            // remembered() then decides whether the answer is stored.
            if (decision != FirstRunBackupGate.Decision.OFFER || DemoMode.isDemo()) {
                Log.info("Version 9 backup offer not made: " + decision);
                if (decision.remembered()) {
                    Preferences.setBoolean(UserDefaults.V9_BACKUP_OFFERED, true);
                }
                FirstRunBackupGate.settleOffer();
                return;
            }
            SwingUtilities.invokeLater(FirstRunBackupOffer::showBackupOffer);
        } catch (Throwable ouch) {
            Log.error("Could not offer a backup before version 9's first run", ouch);
            FirstRunBackupGate.settleOffer();
        }
    }

    private static void showBackupOffer() {
        // Stays false if the dialog throws or is closed without pressing the backup button, so any
        // other outcome counts as "not now" and runOffer is still called.
        boolean acceptedBackup = false;
        try {
            String backupOption = Translations.get("v9backup.offer.backup");
            Object offerAnswer = FirstRunBackupOffer.showOptionDialog(
                    JOptionPane.QUESTION_MESSAGE,
                    new Object[]{backupOption, Translations.get("v9backup.offer.notnow")},
                    FirstRunBackupOffer.buildMessageHtml(Translations.get("v9backup.offer.title"), Translations.get("v9backup.offer.text")));
            // getValue returns the chosen button object, so only the backup option's own string
            // matches.
            acceptedBackup = backupOption.equals(offerAnswer);
        } catch (Throwable ouch) {
            Log.error("Could not show the version 9 backup offer", ouch);
        }
        // Passes the answer, the backup runner and the step that marks the offer as made; which of
        // these the gate runs is up to the gate.
        FirstRunBackupGate.runOffer(acceptedBackup, FirstRunBackupOffer::runBackup, () -> Preferences.setBoolean(UserDefaults.V9_BACKUP_OFFERED, true));
    }

    private static void runBackup(Runnable backupFinished) {
        File backupToFile = backupFile(new File(System.getProperty("user.home")), AppConstants.APP_NAME, new Date());
        File backupFolder = backupToFile.getParentFile();
        // A folder that cannot be made is only logged; the backup is still attempted, and its
        // failure arrives through the callback.
        if (!backupFolder.isDirectory() && !backupFolder.mkdirs()) {
            Log.error("Could not make the backup folder " + backupFolder.getAbsolutePath());
        }
        Log.info("Backing up the database before version 9's first run to " + backupToFile.getAbsolutePath());
        // backupFinished runs first, so the gate learns that the backup ended even if a dialog
        // below fails.
        DatabaseBackupsWorker.backup(backupToFile, (backupFile, error) -> {
            backupFinished.run();
            try {
                if (error == null) {
                    Log.info("Version 9 first-run backup saved: " + backupFile.getAbsolutePath());
                    showSavedDialog(backupFile);
                    return;
                }
                Log.error("Version 9 first-run backup failed: " + error);
                // Removes a partial backup file left by the failed attempt.
                if (backupFile.exists() && !backupFile.delete()) {
                    Log.warning("Could not delete the unfinished backup " + backupFile.getAbsolutePath());
                }
                FirstRunBackupOffer.showOptionDialog(
                        JOptionPane.WARNING_MESSAGE,
                        new Object[]{Translations.get("button.ok")},
                        FirstRunBackupOffer.buildMessageHtml(Translations.get("v9backup.failed.title"), Translations.get("v9backup.failed.text", error)));
            } catch (Throwable ouch) {
                Log.error("Could not show how the version 9 first-run backup ended", ouch);
            }
        });
    }

    /** The backup file inside the "Documents/&lt;appName&gt; Backups" folder of the given home folder. */
    static File backupFile(File userHome, String appName, Date now) {
        File backupFolder = new File(new File(userHome, "Documents"), appName + " Backups");
        return new File(backupFolder, DatabaseBackupAction.backupFileName(now));
    }

    private static void showSavedDialog(File backupFile) {
        JTextField fileLocationField = new JTextField(backupFile.getAbsolutePath());
        fileLocationField.setEditable(false);
        // Clamps the width to 30–60 columns: a 45-character path gives 45, an 80-character path
        // gives 60, and a 10-character path gives 30.
        fileLocationField.setColumns(Math.min(60, Math.max(30, backupFile.getAbsolutePath().length())));
        // Selecting everything on focus lets the user copy the whole path at once.
        fileLocationField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent ev) {
                fileLocationField.selectAll();
            }
        });

        String headline = Translations.get("v9backup.saved.title");
        String explanation = Translations.get("v9backup.saved.text");
        String okButton = Translations.get("button.ok");
        showOptionDialog(JOptionPane.INFORMATION_MESSAGE, new Object[]{okButton},
                new Object[]{FirstRunBackupOffer.buildMessageHtml(headline, explanation), fileLocationField});
    }

    /** Builds an HTML message with a bold headline above the explanation. */
    private static String buildMessageHtml(String headline, String explanation) {
        // Prepends the look and feel's option-pane CSS when there is one. The fixed 380px body
        // width makes long text wrap, and newlines in the explanation become <br>.
        Object optionPaneCss = UIManager.get("OptionPane.css");
        StringBuilder html = new StringBuilder();
        html.append("<html>").append(optionPaneCss == null ? "" : optionPaneCss);
        html.append("<body style='width: 380px'>");
        html.append("<b>").append(headline).append("</b>");
        html.append("<p>").append(explanation.replace("\n", "<br>")).append("</p>");
        return html.toString();
    }

    /**
     * The first button is the default, so buttons needs at least one entry. The dialog has no
     * parent when there is no Launcher instance. Returns the pressed button object, or the pane's
     * value if the dialog was closed some other way.
     */
    private static Object showOptionDialog(int icon, Object[] buttons, Object bodyComponents) {
        JOptionPane optionPane = new JOptionPane(bodyComponents, icon, JOptionPane.DEFAULT_OPTION, null, buttons, buttons[0]);
        JDialog optionDialog = optionPane.createDialog(Launcher.getInstance() == null ? null : Launcher.getInstance().getMainFrame(), AppConstants.APP_NAME);
        optionDialog.setAlwaysOnTop(true);
        optionDialog.setVisible(true); // modal, blocks until the dialog is closed
        optionDialog.dispose();

        return optionPane.getValue();
    }
}
