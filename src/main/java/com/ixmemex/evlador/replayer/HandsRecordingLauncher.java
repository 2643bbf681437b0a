/*
 * Asks for a .mov save location, then renders the given hands into it on a background worker while
 * a progress dialog counts finished hands. If no file is chosen, nothing is shown or started.
 */
package com.ixmemex.evlador.replayer;

import static com.ixmemex.evlador.translations.Translations.translate;

import com.ixmemex.evlador.gui.FileChooserDialogs;
import com.ixmemex.evlador.gui.forms.ProgressDialog;

import java.io.File;
import java.util.List;

import javax.swing.JFrame;

public final class HandsRecordingLauncher {

    public static void recordHands(JFrame parent, String handsName, List<Integer> handIndices) {
        File selectedFile = FileChooserDialogs.chooseSaveFile(parent, handsName, ".mov");
        if (selectedFile == null) {
            return;
        }

        final ProgressDialog progressDialog = new ProgressDialog(parent);
        progressDialog.setMessage(translate("handreplayer.recorder.recording"));
        progressDialog.setIndeterminate(false);
        // The maximum is the hand count because the worker publishes the number of hands finished,
        // not a percentage.
        progressDialog.setMaximum(handIndices.size());
        final VideoRenderWorker renderWorker = new VideoRenderWorker(progressDialog, selectedFile, handIndices);

        // Cancel closes the dialog and cancels the worker with interruption. The worker's done
        // handler then deletes the partial file.
        progressDialog.setCancelAction(e -> {
            progressDialog.dispose();
            renderWorker.cancel(true);
        });

        progressDialog.pack();
        progressDialog.setLocationRelativeTo(parent);
        progressDialog.setVisible(true);
        renderWorker.execute();
    }

}
