/*
 * A FileLocationDialog whose message is always the translated recorded text; the file itself is
 * set through the inherited setFilePath.
 */
package com.ixmemex.evlador.gui.dialogs;

import com.ixmemex.evlador.translations.Translations;

import javax.swing.JFrame;

/**
 * Tells the user a hand recording was saved, with a button that shows the file.
 */
public class RecordingSavedDialog extends FileLocationDialog {

    public RecordingSavedDialog(JFrame owner) {
        super(owner, Translations.get("handreplayer.recorder.recorded"));
    }
}
