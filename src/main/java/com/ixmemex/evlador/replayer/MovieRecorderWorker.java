/*
 * Turns hands into one movie file on a SwingWorker background thread while a progress dialog
 * tracks them. doInBackground runs recordMovies, which for each hand builds a replayer panel,
 * steps it through every stage, snapshots each stage on the event thread and writes the images as
 * frames to a single VideoRecorder. After each hand the count finished so far is published, and
 * process shows the newest count in the dialog. done then hides the dialog and shows the
 * saved-movie dialog, shows an error message, or deletes the file on cancellation. It then
 * disposes the dialog and runs onFinish.
 */
package com.ixmemex.evlador.replayer;

import com.ixmemex.evlador.gui.GuiUtils;
import com.ixmemex.evlador.gui.MessageDialogs;
import com.ixmemex.evlador.gui.dialogs.MovieSavedDialog;
import com.ixmemex.evlador.gui.forms.ProgressDialog;
import com.ixmemex.evlador.translations.Translations;
import com.google.common.collect.ImmutableList;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.Hand;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

public class MovieRecorderWorker extends SwingWorker<Void, Integer> {

    private final File file;
    private final Hand hand;
    /**
     * Positions handed to HandLoader in list mode; empty in single-hand mode, where hand is used
     * instead.
     */
    private final List<Integer> handIndices;
    private final ProgressDialog dialog;
    /**
     * Picks the branch in recordMovies: true records only hand, false loads each entry of
     * handIndices.
     */
    private final boolean singleHand;
    private final Runnable onFinish;

    public MovieRecorderWorker(ProgressDialog dialog, File file, List<Integer> handIndices) {
        this.dialog = dialog;
        this.file = file;
        this.handIndices = handIndices;
        this.hand = null;
        this.singleHand = false;
        // List mode has no follow-up, so done runs this empty action.
        this.onFinish = () -> { /* do nothing */ };
    }

    public MovieRecorderWorker(ProgressDialog dialog, File file, Hand hand, Runnable onFinish) {
        this.dialog = dialog;
        this.file = file;
        this.onFinish = onFinish;
        this.handIndices = ImmutableList.of();
        this.hand = hand;
        this.singleHand = true;
    }

    protected Void recordMovies() throws IOException, InterruptedException, InvocationTargetException {
        final VideoRecorder movieRecorder = new VideoRecorder(file);
        try {
        if (singleHand) {
            recordHand(movieRecorder, hand);
            publish(1);
        } else {
            // isCancelled is checked between hands, so recording stops after the current hand. The
            // published value is the number of hands finished, e.g. 3 after the third, matching a
            // dialog maximum of handIndices.size().
            for (int i = 0; i < handIndices.size() && !isCancelled(); i++) {
                recordHand(movieRecorder, HandLoader.loadHand(handIndices.get(i)));
                publish(i + 1);
            }
        }
        }
        finally {
            // Also reached if a frame write throws.
            movieRecorder.close();
        }
        return null;
    }

    private void recordHand(final VideoRecorder movieRecorder, final Hand hand) throws IOException, InterruptedException, InvocationTargetException {
        final HandReplayerPanel handReplayer = createReplayer(hand);
        // A hand with n actions yields n + 1 frames, stages 0 through n. With 4 actions that is
        // four frames with delay 100 and a final one with 300.
        final int lastFrame = handReplayer.getModel().getActionCount();
        handReplayer.waitForImages();
        for (int i = 0; i <= lastFrame && !isCancelled(); i++) {
            final BufferedImage image = captureFrame(handReplayer, i);
            // The last frame stays on screen longer
            final int delay = (i == lastFrame) ? 300 : 100;
            movieRecorder.writeFrame(image, delay);
        }
    }

    private BufferedImage captureFrame(final HandReplayerPanel handReplayer, final int index) throws InterruptedException, InvocationTargetException {
        // The one-element array lets the lambda hand its snapshot back. invokeAndWait blocks this
        // worker thread until the event thread has set the stage and taken the picture, so each
        // image shows exactly stage index.
        final BufferedImage image[] = new BufferedImage[1];
        SwingUtilities.invokeAndWait(() -> {
            handReplayer.getModel().setStage(index);
            image[0] = ReplayerSnapshot.takeSnapshot(handReplayer);
        });
        return image[0];
    }

    private HandReplayerPanel createReplayer(final Hand hand) throws InterruptedException, InvocationTargetException {
        final HandReplayerPanel[] handReplayer = new HandReplayerPanel[1];
        // The panel is built on the event thread, and the worker waits for it before loading the
        // hand.
        SwingUtilities.invokeAndWait(() -> {
            handReplayer[0] = new HandReplayerPanel();
        });
        handReplayer[0].getModel().loadHand(hand);
        return handReplayer[0];
    }

    @Override
    protected void process(final List<Integer> chunks) {
        // Several publish calls can arrive in one batch and the counts only grow, so only the last
        // one matters. For example, chunks [2, 3, 4] set the bar to 4.
        if (!chunks.isEmpty()) {
            dialog.setProgressValue(chunks.get(chunks.size() - 1));
        }
    }

    @Override
    protected void done() {
        dialog.setVisible(false);
        try {
            // This is to trigger any exceptions that prevented movie recording.
            get();

            // The owner is cast to JFrame, so this path needs the progress dialog to be owned by a
            // JFrame, as both callers arrange.
            final JFrame mainFrame = (JFrame) dialog.getOwner();
            final MovieSavedDialog movieSavedDialog = new MovieSavedDialog(mainFrame);
            movieSavedDialog.setMoviePath(file.getAbsolutePath());
            movieSavedDialog.pack();
            movieSavedDialog.setLocationRelativeTo(mainFrame);
            GuiUtils.prepareWindow(movieSavedDialog);
            movieSavedDialog.setVisible(true);
        } catch (CancellationException | InterruptedException e) {
            // The recording was cancelled.
            file.delete();
        } catch (ExecutionException e) {
            // Something went wrong
            final Throwable cause = e.getCause();
            Log.error(cause);
            MessageDialogs.showError(dialog.getOwner(),
                    Translations.get("handreplayer.recorder.failed"),
                    cause.getMessage(), Translations.get("button.ok"));
        }
        // Reached after every outcome, so the dialog is always disposed and onFinish always runs.
        dialog.dispose();
        onFinish.run();
    }

    @Override
    protected Void doInBackground() throws IOException, InterruptedException, InvocationTargetException {
        return recordMovies();
    }
}
