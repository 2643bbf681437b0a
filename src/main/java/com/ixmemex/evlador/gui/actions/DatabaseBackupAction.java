/*
 * Backs up the database on user request by asking for confirmation, offering a save dialog seeded
 * with a timestamped zip name, and confirming again with the chosen name. Only then does it pass
 * the zip file to DatabaseBackupsWorker.backup. A cancel at any step ends the action silently, and
 * a chosen directory that does not exist is only logged.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.gui.MessageDialogs;
import com.ixmemex.evlador.gui.database.DatabaseBackupsWorker;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.FileChooser;
import com.evlador.parser.logger.Log;

import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.AbstractAction;

import org.apache.commons.lang3.StringUtils;

public class DatabaseBackupAction extends AbstractAction {

    public DatabaseBackupAction() {
        super(Translations.get("databasebackup.action.backup"));
    }

    /**
     * Builds the suggested backup name from the current mode and a minute-level timestamp, e.g.
     * "evlador-database-2024-03-05-14-07.zip"; two backups in the same minute get the same
     * name.
     */
    public static String backupFileName(final Date date) {
        String databaseName = AppConstants.sharkScope ? "sharkscope" : "evlador";
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
        return databaseName + "-database-" + dateFormat.format(date) + ".zip";
    }

    public void actionPerformed(final ActionEvent event) {

        final boolean confirmed = MessageDialogs.confirmQuestion(
            Launcher.getInstance().getMainFrame(),
            Translations.get("databasebackup.backup.database.ask"),
            Translations.get("databasebackup.backup.submessage", DatabaseServer.getInstance().getDatabaseDir()),
            Translations.get("button.ok"),
            Translations.get("button.cancel")
        );
        if (!confirmed) {
            return;
        }

        final FileDialog fileDialog = new FileDialog(
                Launcher.getInstance().getMainFrame(),
                Translations.get("choose.zip.file"),
                FileDialog.SAVE);
        // Only a suggestion: the user may rename the file or pick another folder in the dialog.
        fileDialog.setFile(backupFileName(new Date()));
        FileChooser.showFileDialog(fileDialog, false);
        // Both values are read before dispose; when the dialog is cancelled, getFile returns null.
        final String directory = fileDialog.getDirectory();
        final String zipFileName = fileDialog.getFile();
        fileDialog.dispose();

        // StringUtils.isEmpty treats null and "" alike, so a cancelled dialog stops here before
        // any File is built.
        if (StringUtils.isEmpty(zipFileName)) {
            return;
        }

        if (!new File(directory).exists()) {
            Log.error("Directory does not exist: " + directory);
            return;
        }

        // The name is appended directly to the directory string that the dialog returned.
        final File zipFile = new File(directory + zipFileName);

        final boolean confirmedToContinue = MessageDialogs.confirmQuestion(
            Launcher.getInstance().getMainFrame(),
            Translations.get("databasebackup.backup.database.confirmation", zipFile.getName()),
            "",
            Translations.get("button.yes"),
            Translations.get("button.cancel")
        );

        // The backup starts only on this second yes, and the worker receives the full target File.
        if (confirmedToContinue) {
            DatabaseBackupsWorker.backup(zipFile);
        }
    }

}
