/*
 * Menu action that reveals the folder holding the application log in the desktop file manager,
 * with a label that names the manager for the current OS.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.util.AppSettings;
import com.evlador.parser.logger.Log;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractAction;

import org.apache.commons.lang3.SystemUtils;

public class OpenLogFolderAction extends AbstractAction {

  private static final String fileManagerName;
  static {
    // Computed once at class load: Finder on macOS, File Explorer on any other OS.
    fileManagerName = SystemUtils.IS_OS_MAC ? "Finder" : "File Explorer";
  }

  public OpenLogFolderAction() {
    super(String.format("Open Logs in %s", fileManagerName));
  }

  public void actionPerformed(ActionEvent e) {
    try {
      File logFile = new File(AppSettings.LOG_FILE);
      // Opens the log file's parent directory, not the log file itself.
      Desktop.getDesktop().open(logFile.getParentFile());
    } catch (IOException e1) {
      // A failure is only logged; the user sees no dialog.
      Log.error("Error opening log file", e1);
    }
  }

}
