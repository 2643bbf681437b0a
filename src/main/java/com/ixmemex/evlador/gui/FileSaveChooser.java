/*
 * Asks the user for a file to save to, using the native AWT file dialog on macOS and a Swing
 * chooser elsewhere. A cancel and any exception both give null. The Swing path opens in the
 * directory stored under FILE_CHOOSER_DIRECTORY, writes the chosen file's parent back there, and
 * asks before overwriting an existing file. The macOS path instead appends requiredExtension when
 * the chosen name lacks it.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.evlador.parser.logger.Log;

import java.awt.FileDialog;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;

import static com.ixmemex.evlador.translations.Messages2.getMessage;

public class FileSaveChooser {

    public static File chooseSaveFile(JFrame parent, String suggestedName, String requiredExtension) {
        try {
            if (SystemUtils.IS_OS_MAC) {
                return chooseSaveFileMac(parent, suggestedName, requiredExtension);
            }
            return chooseSaveFileSwing(parent, suggestedName);
        } catch (Exception e) {
            Log.error("Error getting destination file", e);
            return null;
        }
    }

    private static File chooseSaveFileSwing(JFrame parent, String suggestedName) {
        JFileChooser chooser = new OverwriteFileChooser();
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setDialogTitle(getMessage("window.saveas"));
        String directoryString = Preferences.getString(UserDefaults.FILE_CHOOSER_DIRECTORY);
        if (directoryString != null) {
            File directory = new File(directoryString);
            chooser.setCurrentDirectory(directory);
        }
        chooser.setSelectedFile(new File(suggestedName));
        int dialogResult = chooser.showSaveDialog(parent);
        if (dialogResult == JFileChooser.APPROVE_OPTION) {
            File resultFile = chooser.getSelectedFile();
            if (resultFile == null) {
                return null;
            }
            // Storing the parent directory makes the next Swing save open where this one ended; a
            // file with no parent leaves the stored value unchanged.
            directoryString = resultFile.getParent();
            if (null != directoryString) {
                Preferences.setString(UserDefaults.FILE_CHOOSER_DIRECTORY, directoryString);
            }
            return resultFile;
        }
        return null;
    }

    private static File chooseSaveFileMac(JFrame parent, String suggestedName, String requiredExtension) {
        FileDialog fc = new FileDialog(parent, getMessage("window.saveas"));
        fc.setFile(suggestedName);
        fc.setMode(FileDialog.SAVE);
        fc.setLocationRelativeTo(parent);
        fc.setVisible(true);
        String fileDir = fc.getDirectory();
        String fileName = fc.getFile();
        fc.dispose();
        // getFile returns null when the dialog was cancelled.
        if (fileName == null) {
            return null;
        }
        // The check ignores case: with extension ".csv", "hands.CSV" is kept as is, while "hands"
        // becomes "hands.csv".
        if (StringUtils.endsWithIgnoreCase(fileName, requiredExtension)) {
            return new File(fileDir + fileName);
        }
        return new File(fileDir + fileName + requiredExtension);
    }

    private static class OverwriteFileChooser extends JFileChooser {
        public void approveSelection() {
            if (getSelectedFile().exists() && getDialogType() == SAVE_DIALOG) {
                int result = JOptionPane.showConfirmDialog(OverwriteFileChooser.this,
                        getMessage("window.overwriteexistingfile"), "", JOptionPane.YES_NO_OPTION);
                // Only YES calls super.approveSelection and closes the chooser. NO, closing the
                // question or any other result returns early and leaves the chooser open for
                // another name.
                switch (result) {
                    case JOptionPane.YES_OPTION:
                        super.approveSelection();
                        return;
                    case JOptionPane.NO_OPTION:
                        return;
                    case JOptionPane.CLOSED_OPTION:
                        return;
                    case JOptionPane.CANCEL_OPTION:
                        return;
                }
            } else {
                super.approveSelection();
            }
        }
    }

}
