/*
 * Restores the database from a zip file the user picks, after a first confirmation that names the
 * target database. It then opens a load dialog, checks that the chosen file exists, and asks a
 * second time with the file name. Only then does it call DatabaseBackupsWorker.restore. Cancelling
 * a dialog or choosing nothing ends quietly, and a missing file is only logged.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.gui.MessageDialogs;
import com.ixmemex.evlador.gui.database.DatabaseBackupsWorker;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.FileChooser;
import com.evlador.parser.logger.Log;

import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;

import org.apache.commons.lang3.StringUtils;

public class DatabaseRestoreAction extends AbstractAction {

    public DatabaseRestoreAction() {
        super(Translations.get("databasebackup.action.restore"));
    }

    public void actionPerformed(final ActionEvent event) {

        final boolean confirmed = MessageDialogs.confirmQuestion(
            Launcher.getInstance().getMainFrame(),
            Translations.get("databasebackup.restore.database.ask"),
            Translations.get("databasebackup.restore.submessage", getDatabaseName()),
            Translations.get("button.ok"),
            Translations.get("button.cancel")
        );
        if (!confirmed) {
            return;
        }

        final FileDialog fileDialog = new FileDialog(
            Launcher.getInstance().getMainFrame(),
            Translations.get("choose.zip.file"),
            FileDialog.LOAD);
        // No suggested name is set here, unlike the save dialog used for backups.
        FileChooser.showFileDialog(fileDialog, false);
        final String directory = fileDialog.getDirectory();
        final String zipFileName = fileDialog.getFile();
        fileDialog.dispose();

        // Null from a cancelled dialog and an empty name both end the action.
        if (StringUtils.isEmpty(zipFileName)) {
            return;
        }

        final File zipFile = new File(directory + zipFileName);
        // The file itself is checked here, whereas backup checks only that the folder exists.
        if (!zipFile.exists()) {
            Log.error("Zip file does not exist: " + zipFile.getAbsolutePath());
            return;
        }

        final boolean confirmedToContinue = MessageDialogs.confirmQuestion(
            Launcher.getInstance().getMainFrame(),
            restoreConfirmationMessage(zipFile.getName()),
            "",
            Translations.get("button.yes"),
            Translations.get("button.cancel")
        );

        if (confirmedToContinue) {
            DatabaseBackupsWorker.restore(zipFile);
        }
    }

    /**
     * Package-private so the confirmation text can be built without showing a dialog; the file
     * name fills the translation's placeholder.
     */
    static String restoreConfirmationMessage(final String zipFileName) {
        return Translations.get("databasebackup.restore.database.confirmation", zipFileName);
    }

    /**
     * A null, empty or whitespace-only override falls back to the default, so an override of "  "
     * yields defaultDatabaseName.
     */
    static String getDatabaseName() {
        return StringUtils.isNotBlank(AppConstants.overrideDatabaseName)
            ? AppConstants.overrideDatabaseName
            : AppConstants.defaultDatabaseName;
    }



}
