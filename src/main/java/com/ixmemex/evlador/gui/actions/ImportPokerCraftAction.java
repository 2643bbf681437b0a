/*
 * Imports a PokerCraft download that the user picks as a zip file or a folder. The action stops
 * while a database delete or maintenance is pending, opens a picker in the last import folder (the
 * same preference ImportFilesAction uses), saves the pick's directory as that folder and hands the
 * pick to PokerCraftImporter. choosePicker selects the dialog: the Electron shell's chooser; on
 * macOS a prompt asking zip or folder followed by a native FileDialog; or a Swing JFileChooser
 * elsewhere. Every picker returns null on cancel.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.gui.MessageDialogs;
import com.ixmemex.evlador.importing.PokerCraftImporter;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.FileChooser;
import com.ixmemex.evlador.web.NativeChooser;
import com.evlador.parser.logger.Log;

import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.commons.lang3.SystemUtils;

public class ImportPokerCraftAction extends AbstractAction {
  public ImportPokerCraftAction() {
    super(Translations.translate("menu.file.import.pokercraft"));
  }

  @Override
  public void actionPerformed(ActionEvent actionEvent) {
    // Same guard as the folder import: nothing happens while either database flag is set.
    if (Preferences.getBoolean(UserDefaults.DELETE_DATABASE_AT_STARTUP) || Preferences.getBoolean(UserDefaults.DATABASE_MAINTENANCE_OP_IN_PROGRESS)) {
      return;
    }
    File picked = pickFile(getLastFolder());
    // Null means the dialog was cancelled; an unreadable pick is dropped as well, before any
    // folder is saved.
    if (picked == null || !picked.canRead()) {
      return;
    }
    // A picked /a/b/x.zip saves /a/b, and a picked folder /a/b saves /a/b itself; getParentFile
    // yields null for a path with no parent, and then the saved folder is left unchanged.
    File parentDir = toDirectory(picked);
    if (parentDir != null) {
      Preferences.setString(UserDefaults.IMPORT_FILES_LAST_FOLDER, parentDir.getAbsolutePath());
    }
    PokerCraftImporter.start(Launcher.getInstance().getMainFrame(), picked);
  }

  /** Normalizes a picked entry to the directory shown the next time the dialog
   * opens: the picked directory itself, or for a picked file the
   * folder that contains it. */
  static File toDirectory(File picked) {
    return picked.isDirectory() ? picked : picked.getParentFile();
  }

  private static String getLastFolder() {
    String last = Preferences.getString(UserDefaults.IMPORT_FILES_LAST_FOLDER);
    // Only isDirectory is checked, which is also false for a missing path, so a deleted folder
    // falls back to the home directory.
    return (last == null || last.isEmpty() || !new File(last).isDirectory())
        ? System.getProperty("user.home") : last;
  }

  /** @brief The dialog technique used to pick a PokerCraft download. */
  public enum Picker { ELECTRON, MAC_NATIVE, SWING }

  /** Selects the picker, in precedence order: the Electron shell, then the
   * macOS native {@code FileDialog}, then the Swing {@code JFileChooser}. */
  static Picker choosePicker(boolean electronDetected, boolean macOs) {
    // Electron takes precedence even on macOS: (true, true) gives ELECTRON, (false, true)
    // MAC_NATIVE and (false, false) SWING.
    if (electronDetected) {
      return Picker.ELECTRON;
    }
    return macOs ? Picker.MAC_NATIVE : Picker.SWING;
  }

  /** Case-insensitive {@code .zip} filename matcher. */
  static final FilenameFilter ZIP_FILTER =
      (dir, name) -> name.toLowerCase(Locale.ROOT).endsWith(".zip");

  /**
   * Returns the chosen zip file or folder, or null when the user cancels; the translated labels
   * are looked up once here and shared by whichever picker runs.
   */
  private static File pickFile(String startDir) {
    String title = Translations.translate("pokercraft.import.chooser.title");
    String zipButton = Translations.translate("pokercraft.import.chooser.zip");
    String folderButton = Translations.translate("pokercraft.import.chooser.folder");
    String cancel = Translations.translate("button.cancel");
    switch (choosePicker(NativeChooser.isElectron(), SystemUtils.IS_OS_MAC)) {
      case ELECTRON:
        String picked = NativeChooser.showChooser(
            title, startDir,
            new NativeChooser.ExtensionFilter(
                Translations.translate("pokercraft.import.chooser.filter"), "zip"),
            new NativeChooser.ChooserButton(zipButton, folderButton, cancel));
        // A null answer from the Electron chooser is a cancel.
        return picked == null ? null : new File(picked);
      case MAC_NATIVE: {
        Object choice = MessageDialogs.askWithOptions(
            Launcher.getInstance().getMainFrame(), title, "",
            new String[]{zipButton, folderButton}, cancel);
        // Any answer other than the two button labels is handled as a cancel.
        if (!zipButton.equals(choice) && !folderButton.equals(choice)) {
          return null;
        }
        // The folder button makes the native dialog pick folders only; the zip button keeps it
        // picking files.
        return pickFileNative(title, startDir, folderButton.equals(choice));
      }
      default:
        return pickFileSwing(title, startDir);
    }
  }

  /**
   * Opens an AWT load dialog in startDir and returns the chosen entry, or null when nothing was
   * chosen.
   */
  private static File pickFileNative(String title, String startDir, boolean foldersOnly) {
    FileDialog nativeChooser = new FileDialog(
        Launcher.getInstance().getMainFrame(),
        title,
        FileDialog.LOAD);
    nativeChooser.setDirectory(startDir);
    // The .zip filter applies only when files are being picked; folder mode sets no filter.
    if (!foldersOnly) {
      nativeChooser.setFilenameFilter(ZIP_FILTER);
    }
    FileChooser.showFileDialog(nativeChooser, foldersOnly);
    // After the dialog closes, a null file name means nothing was chosen.
    if (nativeChooser.getFile() == null) {
      return null;
    }
    // FileDialog returns the directory and the name separately, so they are joined into one path.
    return new File(nativeChooser.getDirectory(), nativeChooser.getFile());
  }

  private static File pickFileSwing(String title, String startDir) {
    JFileChooser chooser = new JFileChooser(startDir);
    chooser.setDialogTitle(title);
    // Files and directories are both selectable, matching the zip-or-folder choice the other
    // pickers give; FileNameExtensionFilter still lists directories, so browsing keeps working.
    chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
    chooser.setFileFilter(new FileNameExtensionFilter(
        Translations.translate("pokercraft.import.chooser.filter"), "zip"));
    try {
      if (chooser.showOpenDialog(Launcher.getInstance().getMainFrame()) != JFileChooser.APPROVE_OPTION) {
        return null;
      }
      return chooser.getSelectedFile();
    } catch (Exception e) {
      Log.error("Error choosing a PokerCraft download", e);
      return null;
    }
  }
}
