/*
 * Presents file and folder pickers, preferring a native chooser when NativeChooser reports it
 * available, then an AWT FileDialog on macOS, then a Swing JFileChooser. The AWT path goes through
 * showFileDialog, which either passes the dialog's mode and preset path to the native chooser and
 * writes the answer back into the FileDialog, or shows the dialog with the macOS directory-mode
 * property set only for that call. Choices come back as path strings, or null on cancel.
 */
package com.ixmemex.evlador.util;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.gui.WindowHelper;
import com.ixmemex.evlador.web.NativeChooser;
import com.evlador.parser.logger.Log;

import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;
import java.util.function.Supplier;

import javax.swing.JFileChooser;

import org.apache.commons.lang3.SystemUtils;

public class FileChooser {

    /**
     * System property read by AWT on macOS to make a FileDialog select directories instead of
     * files.
     */
    private static final String FILE_DIALOG_DIRECTORIES_PROPERTY = "apple.awt.fileDialogForDirectories";

    public static void showFileDialog(FileDialog fileDialog, boolean folders) {
        if (NativeChooser.isAvailable()) {
            showWebFileDialog(fileDialog, folders);
        } else {
            runWithDirectoryProperty(folders, () -> {
                fileDialog.setVisible(true);
                return null;
            });
        }
    }

    private static void showWebFileDialog(FileDialog fd, boolean folders) {
        // A SAVE dialog maps to "save" even when folders is true; otherwise the folders flag picks
        // "folder" or "file".
        String mode = fd.getMode() == FileDialog.SAVE ? "save"
                : folders
                ? "folder"
                : "file";
        String dir = fd.getDirectory();
        String file = fd.getFile();
        // Merges the dialog's preset directory and file into one suggested path; with both null
        // the suggestion is null.
        String suggestion = dir == null
                ? file
                : file == null
                ? dir
                : new File(dir, file).getPath();
        String chosen = NativeChooser.showNativeDialog(mode, fd.getTitle(), suggestion);
        if (chosen == null) {
            // A null file is how callers such as showAwtDialog detect cancellation.
            fd.setFile(null);
            return;
        }
        File result = new File(chosen);
        // The trailing separator lets callers concatenate directory + file; "/a/b.txt" yields
        // directory "/a/" and file "b.txt".
        fd.setDirectory(result.getParent() == null ? null : result.getParent() + File.separator);
        fd.setFile(result.getName());
    }

    static <T> T runWithDirectoryProperty(boolean enabled, Supplier<T> action) {
        // Cleared in finally so an exception from the dialog can't leave later dialogs in
        // directory mode.
        System.setProperty(FILE_DIALOG_DIRECTORIES_PROPERTY, Boolean.toString(enabled));
        try {
            return action.get();
        } finally {
            System.clearProperty(FILE_DIALOG_DIRECTORIES_PROPERTY);
        }
    }

    // this code needs to live in the Swing EDT, so whoever calls it needs to do that
    @SuppressWarnings("UnusedDeclaration")
    public String chooseFile(String initialDirectory) {
        WindowHelper.checkEventDispatchThread();
        if (NativeChooser.isAvailable()) {
            return NativeChooser.showNativeDialog("file", null, initialDirectory);
        } else if (SystemUtils.IS_OS_MAC) {
            return showAwtDialog(initialDirectory, false);
        } else {
            return showSwingChooser(initialDirectory, false);
        }
    }

    // this code needs to live in the Swing EDT, so whoever calls it needs to do that
    public String chooseFolder(String initialDirectory) {
        WindowHelper.checkEventDispatchThread();
        if (NativeChooser.isAvailable()) {
            return NativeChooser.showNativeDialog("folder", null, initialDirectory);
        } else if (SystemUtils.IS_OS_MAC) {
            return showAwtDialog(initialDirectory, true);
        } else {
            return showSwingChooser(initialDirectory, true);
        }
    }

    public String chooseDirectory(String initialDirectory) {
        return chooseFolder(initialDirectory);
    }
    /**
     * Static, so the last selection is shared by every FileChooser instance.
     */
    private static String lastDirectory = null;
    private String showSwingChooser(String initialDirectory, boolean folders) {
        // A null initialDirectory falls back to the previous selection, which is the chosen file's
        // own path rather than its parent.
        JFileChooser chooser = new JFileChooser(initialDirectory == null ? lastDirectory : initialDirectory);
        // Hidden files and folders are listed too.
        chooser.setFileHidingEnabled(false);
        if (folders) {
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        } else {
            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        }
        try {
            int returnVal = chooser.showOpenDialog(Launcher.getInstance().getMainFrame());
            if (returnVal != JFileChooser.APPROVE_OPTION) {
                return null;
            }
            File selectedFile = chooser.getSelectedFile();
            // Only an approved selection updates lastDirectory.
            lastDirectory = selectedFile.getAbsolutePath();
            return lastDirectory;
        } catch (Exception e) {
            // Errors are logged and reported to the caller the same way as a cancel.
            Log.error("Error opening file", e);
            return null;
        }
    }

    private String showAwtDialog(String initialDirectory, boolean folders) {
        FileDialog fileDialog = new FileDialog((Frame) null);
        fileDialog.setMode(FileDialog.LOAD);
        fileDialog.setDirectory(initialDirectory);
        showFileDialog(fileDialog, folders);
        String directory = fileDialog.getDirectory();
        String file = fileDialog.getFile();
        // A null file means the dialog was cancelled, so null is returned.
        return file != null ? directory + file : null;
    }
}
