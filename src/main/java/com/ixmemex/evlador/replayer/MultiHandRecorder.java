/*
 * Asks the user for a .mov file and records the given hand numbers into it with HandVideoRecorder,
 * behind a progress dialog whose bar counts finished hands. Cancelling the chooser ends the call
 * with nothing else done.
 */
package com.ixmemex.evlador.replayer;

import com.ixmemex.evlador.gui.FileSaveChooser;
import com.ixmemex.evlador.gui.forms.ProgressDialog;
import com.ixmemex.evlador.translations.Messages2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingWorker;

public final class MultiHandRecorder {

    public static void recordHands(final JFrame mainFrame, String defaultFileNamePrefix, final List<Integer> hands) {

        final File file = FileSaveChooser.chooseSaveFile(mainFrame, defaultFileNamePrefix, ".mov");
        if (file == null) {
            // user hit cancel
            return;
        }

        ProgressDialog dialog = new ProgressDialog(mainFrame);

        dialog.setStatusText(Messages2.getMessage("handreplayer.recorder.recording"));
        dialog.setIndeterminate(false);
        // The maximum equals the hand count, matching the worker's published counts 1 to n; 5
        // hands fill the bar at 5.
        dialog.setMaximum(hands.size());

        final SwingWorker worker = new HandVideoRecorder(dialog, file, hands);
        // Cancel closes the dialog and cancels the worker, whose done step then deletes the
        // partial file.
        dialog.setCancelListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                dialog.dispose();
                worker.cancel(true);
            }
        });

        dialog.pack();
        dialog.setLocationRelativeTo(mainFrame);
        dialog.setVisible(true);

        worker.execute();
    }

}
