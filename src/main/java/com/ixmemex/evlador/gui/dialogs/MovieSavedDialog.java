/*
 * Adds to RecordingSavedDialog only setMoviePath, which forwards to setFilePath.
 */
package com.ixmemex.evlador.gui.dialogs;

import javax.swing.JFrame;

/**
 * The recording saved dialog under the name the movie recorder uses.
 */
public class MovieSavedDialog extends RecordingSavedDialog {

    public MovieSavedDialog(JFrame owner) {
        super(owner);
    }

    /**
     * Same effect as setFilePath; the path is passed on unchanged.
     */
    public void setMoviePath(String path) {
        setFilePath(path);
    }
}
