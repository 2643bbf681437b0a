/*
 * Asks the user for a file to save, passing the parent frame, suggested name and required
 * extension unchanged to FileSaveChooser.chooseSaveFile.
 */
package com.ixmemex.evlador.gui;

import java.io.File;

import javax.swing.JFrame;

/**
 * The save dialog of FileSaveChooser under the name the hand recorder uses.
 */
public class SaveDialogs {

    /** Null when the user cancels. */
    public static File chooseFile(JFrame parent, String suggestedName, String requiredExtension) {
        return FileSaveChooser.chooseSaveFile(parent, suggestedName, requiredExtension);
    }
}
