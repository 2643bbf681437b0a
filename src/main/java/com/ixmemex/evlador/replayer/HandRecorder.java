/*
 * Asks the user where to save one hand as a .mov file, then shows an indeterminate progress dialog
 * and starts a background render worker for that hand. If the file chooser is cancelled, the
 * completion callback still runs and nothing is rendered. Otherwise the worker receives the
 * dialog, file, hand and callback, and the dialog's cancel button closes the dialog and cancels
 * the worker.
 */
package com.ixmemex.evlador.replayer;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.export.PokerNetworkNames;
import com.ixmemex.evlador.gui.FileSaveChooser;
import com.ixmemex.evlador.gui.forms.ProgressDialog;
import com.ixmemex.evlador.translations.Messages2;
import com.evlador.parser.model.Hand;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.SwingWorker;

import org.jetbrains.annotations.NotNull;

public final class HandRecorder {

    /**
     * Builds the suggested file name as the network's file key, an underscore, the hand number and
     * ".mov", so hand 42 gives "<key>_42.mov".
     */
    @NotNull
    private static String fileNameFor(Hand hand) {
        StringBuilder result = new StringBuilder();
        result.append(PokerNetworkNames.toFileKey(hand.getPokerNetwork()));
        result.append("_");
        result.append(hand.getHandNumber());
        result.append(".mov");
        return result.toString();
    }

    public static void recordHand(final Hand hand, final Runnable onComplete) {
        String defaultFileName = fileNameFor(hand);
        final JFrame mainFrame = Launcher.getInstance().getMainFrame();
        final File file = FileSaveChooser.chooseSaveFile(mainFrame, defaultFileName, ".mov");
        // A null file means the chooser was dismissed; onComplete still runs so the caller's
        // follow-up happens even without a recording.
        if (file == null) {
            // User hit cancel
            onComplete.run();
            return;
        }

        ProgressDialog dialog = new ProgressDialog(mainFrame);

        dialog.setStatusText(Messages2.getMessage("handreplayer.recorder.recording"));
        // One hand gives nothing to count, so the bar is indeterminate and its maximum is 1.
        dialog.setIndeterminate(true);
        dialog.setMaximum(1);

        final SwingWorker worker = new VideoRenderWorker(dialog, file, hand, onComplete);
        dialog.setCancelListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                dialog.dispose();
                // cancel(true) may interrupt the worker thread while it is rendering.
                worker.cancel(true);
            }
        });

        dialog.pack();
        dialog.setLocationRelativeTo(mainFrame);
        dialog.setVisible(true);

        // Started after the cancel listener is set and the dialog is shown, so cancel works from
        // the first moment of work.
        worker.execute();

    }

}
