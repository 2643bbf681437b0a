/*
 * Asks where to save a movie of several hands, then starts a list-mode MovieRecorderWorker behind
 * a progress dialog whose bar counts finished hands. Nothing happens when the save dialog returns
 * no file.
 */
package com.ixmemex.evlador.replayer;

import com.ixmemex.evlador.gui.SaveDialogs;
import com.ixmemex.evlador.gui.forms.ProgressDialog;
import com.ixmemex.evlador.translations.Translations;

import java.io.File;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingWorker;

public final class SelectedHandsRecorder {

    public static void record(final JFrame mainFrame, final String filename, final List<Integer> handIndices) {
        final File movieFile = SaveDialogs.chooseFile(mainFrame, filename, ".mov");
        if (movieFile == null) {
            return;
        }
        
        final ProgressDialog recordingDialog = new ProgressDialog(mainFrame);
        recordingDialog.setMessage(Translations.get("handreplayer.recorder.recording"));
        recordingDialog.setIndeterminate(false);
        // The maximum equals the hand count because the worker publishes 1 through
        // handIndices.size().
        recordingDialog.setMaximum(handIndices.size());
        final SwingWorker worker = new MovieRecorderWorker(recordingDialog, movieFile, handIndices);
        // Cancelling closes the dialog and interrupts the worker; its done method then deletes the
        // incomplete file.
        recordingDialog.addCancelListener(actionEvent -> {
            recordingDialog.dispose();
            worker.cancel(true);
        });
        recordingDialog.pack();
        recordingDialog.setLocationRelativeTo(mainFrame);
        recordingDialog.setVisible(true);
        worker.execute();
    }
}
