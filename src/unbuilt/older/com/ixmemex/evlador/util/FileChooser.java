/*
 * Shows a modal open dialog for picking a file or a folder and returns the chosen path, or null
 * when the dialog is cancelled. Both public methods first call
 * WindowUtils.checkEventDispatchThread. They then use the native AWT FileDialog on macOS and a
 * Swing JFileChooser on every other platform.
 */
package com.ixmemex.evlador.util;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.gui.WindowUtils;
import com.evlador.parser.logger.Log;

import java.awt.FileDialog;
import java.awt.Frame;

import javax.swing.JFileChooser;

import org.apache.commons.lang3.SystemUtils;

public class FileChooser {

    public String chooseFile(String aDirectory) {
        WindowUtils.checkEventDispatchThread();
        if (SystemUtils.IS_OS_MAC) {
            return showAwtDialog(aDirectory, false);
        } else {
            return showSwingDialog(aDirectory, false);
        }
    }

    public String chooseDirectory(String aDirectory) {
        WindowUtils.checkEventDispatchThread();
        if (SystemUtils.IS_OS_MAC) {
            return showAwtDialog(aDirectory, true);
        } else {
            return showSwingDialog(aDirectory, true);
        }
    }

    /**
     * Shared by all instances; only the Swing path reads it, as the start folder when none is
     * given, and updates it.
     */
    private static String lastDirectory = null;

    private String showSwingDialog(String startDir, boolean selectDirectories) {
        JFileChooser fileChooser = new JFileChooser(startDir == null ? lastDirectory : startDir);
        fileChooser.setFileHidingEnabled(false);
        if (selectDirectories) {
            fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        } else {
            fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        }
        try {
            int option = fileChooser.showOpenDialog(Launcher.getInstance().getMainFrame());
            if (option == JFileChooser.APPROVE_OPTION) {
                lastDirectory = fileChooser.getSelectedFile().getAbsolutePath();
                return lastDirectory;
            }
        } catch (Exception ex) {
            // Errors while showing the dialog are logged, and the call then returns null as if the
            // dialog had been cancelled.
            Log.error("Error opening file", ex);
        }
        return null;
    }

    private String showAwtDialog(String aDirectory, boolean selectDirectories) {
        // The macOS AWT reads this global property when it shows the dialog to decide whether
        // folders can be picked. It is set on every call because an earlier call may have left it
        // set the other way.
        System.setProperty("apple.awt.fileDialogForDirectories", selectDirectories ? "true" : "false");
        FileDialog fileChooser = new FileDialog((Frame) null);
        fileChooser.setMode(FileDialog.LOAD);
        fileChooser.setDirectory(aDirectory);
        fileChooser.setVisible(true);
        String directory = fileChooser.getDirectory();
        String filename = fileChooser.getFile();
        // A null file name means the dialog was cancelled.
        if (filename != null) {
            return directory + filename;
        } else {
            return null;
        }
    }


}
