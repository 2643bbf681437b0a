/*
 * Asks the user for a file to save to. It uses an AWT FileDialog on macOS or when NativeChooser
 * reports it is active, and a Swing JFileChooser otherwise. Either path returns null when the user
 * cancels, and chooseSaveFile also returns null after logging any exception. The Swing path stores
 * the chosen folder in preferences and asks before overwriting a file; the AWT path adds the
 * suffix when the chosen name lacks it.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.FileChooser;
import com.ixmemex.evlador.web.NativeChooser;
import com.evlador.parser.logger.Log;

import java.awt.FileDialog;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;

public class FileChooserDialogs {

    /**
     * title becomes the suggested file name; the dialog heading is the translated save-as text.
     */
    public static File chooseSaveFile(JFrame parentWindow, String title, String suffix) {
        try {
            if (SystemUtils.IS_OS_MAC || NativeChooser.isActive()) {
                return chooseFileWithAwt(parentWindow, title, suffix);
            } else {
                return chooseFileWithSwing(parentWindow, title);
            }
        } catch (Exception e1) {
            Log.error("Error getting destination file", e1);
            return null;
        }
    }

    private static File chooseFileWithSwing(JFrame parentWindow, String title) {
        final JFileChooser chooser = new OverwriteConfirmingChooser();
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setDialogTitle(Translations.get("window.saveas"));

        String fileChooserDirectory = Preferences.getString(UserDefaults.FILE_CHOOSER_DIRECTORY);
        // With no stored preference the chooser opens in its default directory.
        if (fileChooserDirectory != null) chooser.setCurrentDirectory(new File(fileChooserDirectory));
        chooser.setSelectedFile(new File(title));

        int returnVal = chooser.showSaveDialog(parentWindow);
        // Cancelling or closing the dialog gives null.
        if(returnVal == JFileChooser.APPROVE_OPTION) {
            File file = chooser.getSelectedFile();
            if (file == null) return null;
            String parent = file.getParent();
            // A file with no parent path leaves the stored directory unchanged.
            if (parent != null) {
                Preferences.setString(UserDefaults.FILE_CHOOSER_DIRECTORY, parent);
            }
            return file;
        } else {
            return null;
        }
    }

    private static File chooseFileWithAwt(JFrame parentWindow, String title, String suffix) {
        FileDialog fileDialog = new FileDialog(parentWindow, Translations.get("window.saveas"));
        fileDialog.setFile(title);
        fileDialog.setMode(FileDialog.SAVE);
        fileDialog.setLocationRelativeTo(parentWindow);
        FileChooser.showFileDialog(fileDialog, false);

        // Both values are read before dispose; getFile() returns null when the user cancelled.
        String diskLoc = fileDialog.getDirectory();
        String fileName = fileDialog.getFile();

        fileDialog.dispose();

        if (fileName == null) return null;
        // Case is ignored: with suffix ".csv" the name "Report.CSV" is kept as it is, and "report"
        // becomes "report.csv".
        if (StringUtils.endsWithIgnoreCase(fileName, suffix)) {
            return new File(diskLoc + fileName);
        } else {
            return new File(diskLoc + fileName + suffix);
        }
    }

    /**
     * When the chosen file exists, the save dialog stays open until the user agrees to overwrite
     * it. Answering no or closing the prompt leaves the chooser on screen.
     */
    private static class OverwriteConfirmingChooser extends JFileChooser {

        @Override
        public void approveSelection(){
            File f = getSelectedFile();
            if (f.exists() && getDialogType() == SAVE_DIALOG) {
                int result = JOptionPane.showConfirmDialog(this,
                        Translations.get("window.overwriteexistingfile"), "",
                        JOptionPane.YES_NO_OPTION);
                if (result == JOptionPane.YES_OPTION) {
                    super.approveSelection();
                }
            } else {
                super.approveSelection();
            }
        }
    }
}
