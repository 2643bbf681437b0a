/*
 * Records a movie of one hand: it proposes a file name built from the hand's network and number,
 * asks where to save it, and runs a single-hand MovieRecorderWorker behind an indeterminate
 * progress dialog.
 */
package com.ixmemex.evlador.replayer;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.export.NetworkNames;
import com.ixmemex.evlador.gui.SaveDialogs;
import com.ixmemex.evlador.gui.forms.ProgressDialog;
import com.ixmemex.evlador.translations.Translations;
import com.evlador.parser.model.Hand;

import java.io.File;

import javax.swing.JFrame;
import javax.swing.SwingWorker;
import org.jetbrains.annotations.NotNull;

public final class HandRecorder {
    @NotNull
    private static String movieFileName(Hand hand) {
        // The network's file-name form and the hand number, joined by an underscore, with the .mov
        // extension.
        return NetworkNames.toFileName(hand.getPokerNetwork()) + "_" + hand.getHandNumber() + ".mov";
    }

    public static void record(final Hand hand, final Runnable onFinish) {
        final String filename = movieFileName(hand);
        final JFrame mainFrame = Launcher.getInstance().getMainFrame();
        final File movieFile = SaveDialogs.chooseFile(mainFrame, filename, ".mov");
        if (movieFile == null) {
            // onFinish also runs when no file is chosen, so the caller is told in both cases;
            // otherwise the worker's done method runs it.
            onFinish.run();
            return;
        }
        final ProgressDialog recordingDialog = new ProgressDialog(mainFrame);
        recordingDialog.setMessage(Translations.get("handreplayer.recorder.recording", new Object[0]));
        // A single hand has no intermediate steps to show, and the maximum of 1 matches the
        // worker's one publish(1).
        recordingDialog.setIndeterminate(true);
        recordingDialog.setMaximum(1);
        final SwingWorker worker = new MovieRecorderWorker(recordingDialog, movieFile, hand, onFinish);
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
