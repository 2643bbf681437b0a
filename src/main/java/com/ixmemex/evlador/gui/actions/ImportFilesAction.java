/*
 * Guides a hand history import from a folder. It stops while a database delete or maintenance is
 * pending, asks a first confirmation, opens a folder chooser at the last used folder, saves the
 * pick, then asks a second confirmation naming the folder before starting HandHistoryImporter.
 * Cancelling any dialog ends the flow with nothing imported.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.gui.MessageDialogs;
import com.ixmemex.evlador.importing.HandHistoryImporter;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.FileChooser;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;

public class ImportFilesAction extends AbstractAction {

  public ImportFilesAction() {
    super(Translations.translate("menu.file.import"));
  }

  public void actionPerformed(ActionEvent e) {
    importFiles();
  }

  public void importFiles() {
    // While either flag is set the import is refused silently, with no dialog shown.
    if (Preferences.getBoolean(UserDefaults.DELETE_DATABASE_AT_STARTUP) || Preferences.getBoolean(UserDefaults.DATABASE_MAINTENANCE_OP_IN_PROGRESS)) {
      return;
    }
    final String mainMessage = Translations.translate("importfiles.info.mainmessage");
    final String subMessage = Translations.translate("importfiles.info.submessage");
    String okText = Translations.translate("button.ok");
    String cancelText = Translations.translate("button.cancel");

    if (!MessageDialogs.confirmQuestion(Launcher.getInstance().getMainFrame(), mainMessage, "<span style=\"color:red;\">" + subMessage + "</span>", okText, cancelText)) {
      return;
    }

    String lastFolder = Preferences.getString(UserDefaults.IMPORT_FILES_LAST_FOLDER);
    // A saved folder that has been deleted or is now a file falls back to the user's home
    // directory.
    if (lastFolder == null || lastFolder.isEmpty() || !new File(lastFolder).exists() || !new File(lastFolder).isDirectory()) {
      lastFolder = System.getProperty("user.home");
    }

    String pickedFolder = new FileChooser().chooseFolder(lastFolder);
    if (pickedFolder == null) {
      return;
    }

    File folder = new File(pickedFolder);
    // An unreadable pick ends the flow before it is saved as the last folder.
    if ((folder == null) || !folder.canRead()) {
      return;
    }

    // This is saved before the final confirmation, so the folder is remembered even if the user
    // cancels there.
    Preferences.setString(UserDefaults.IMPORT_FILES_LAST_FOLDER, pickedFolder);

    final String confirmMessage = Translations.translate("importfiles.confirmation.mainmessage", pickedFolder);
    final String confirmSubmessage = Translations.translate("importfiles.confirmation.submessage");
    if (MessageDialogs.confirmQuestion(Launcher.getInstance().getMainFrame(), confirmMessage, "<span style=\"color:red;\">" + confirmSubmessage + "</span>", okText, cancelText)) {
      HandHistoryImporter.start(Launcher.getInstance().getMainFrame(), folder);
    }
  }
}
