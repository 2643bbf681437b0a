/*
 * Renders replays into one video file on a background thread, either a single given hand or a list
 * of hand numbers loaded one by one. For each hand, a fresh ReplayerPanel is built and each stage
 * is set and captured on the event dispatch thread through invokeAndWait. Frames are written to
 * the VideoRecorder on the worker thread. Progress is published as the number of hands finished.
 * When the work ends, done hides the dialog and then, depending on the outcome, shows the file's
 * location, deletes the file after cancel or interruption, or shows a warning on failure. It then
 * runs the completion callback.
 */
package com.ixmemex.evlador.replayer;

import com.ixmemex.evlador.gui.DialogUtils;
import com.ixmemex.evlador.gui.WindowUtils;
import com.ixmemex.evlador.gui.dialogs.PokerTableInfo;
import com.ixmemex.evlador.gui.forms.ProgressDialog;
import com.ixmemex.evlador.translations.Messages2;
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

public class HandVideoRecorder extends SwingWorker {

    private final ProgressDialog dialog;
    private final File outputFile;
    private final List<Integer> handNumbers;
    private final Hand hand;
    private final boolean singleHand;
    private final Runnable onComplete;

    /**
     * List mode: hands are loaded by number while recording, and completion does nothing.
     */
    public HandVideoRecorder(ProgressDialog dialog, File outputFile, List<Integer> handNumbers) {
        this.dialog = dialog;
        this.outputFile = outputFile;
        this.handNumbers = handNumbers;
        hand = null;
        singleHand = false;
        onComplete = new Runnable() {
            @Override
            public void run() {
            }
        };
    }

    /**
     * Single-hand mode: the list is empty and the given hand is recorded once.
     */
    public HandVideoRecorder(ProgressDialog dialog, File outputFile, Hand hand, Runnable onComplete) {
        this.dialog = dialog;
        this.outputFile = outputFile;
        this.onComplete = onComplete;
        handNumbers = ImmutableList.of();
        this.hand = hand;
        singleHand = true;
    }

    protected Void recordAll() throws IOException, InterruptedException, InvocationTargetException {
        VideoRecorder videoRecorder = new VideoRecorder(outputFile);
        try {
        if (singleHand) {
            recordHand(videoRecorder, hand);
            // Single mode publishes 1 once the hand is written, filling the maximum of 1.
            publish(1);
        }
        else {
            // Cancellation is checked between hands, and recordHand also checks it before each
            // frame.
            for (int i = 0; i < handNumbers.size() && !isCancelled(); ++i) {
                recordHand(videoRecorder, HandLoader.loadHand(handNumbers.get(i)));
                // Publishes the count of finished hands, e.g. 3 after the third.
                publish(i + 1);
            }
        }
        }
        finally {
            // Also reached if a frame write throws.
            videoRecorder.close();
        }
        return null;
    }

    private void recordHand(VideoRecorder videoRecorder, Hand hand) throws IOException, InterruptedException, InvocationTargetException {
        ReplayerPanel panel = createReplayPanel(hand);
        int numberOfActions = panel.getState().getActionCount();
        panel.waitForImages();
        // Writes numberOfActions + 1 frames, stage 0 through the final stage. The last frame gets
        // 300 instead of 100, so the end holds three times as long; 12 actions give 13 frames.
        for (int i = 0; i <= numberOfActions && !isCancelled(); ++i) {
            boolean lastFrame = (i == numberOfActions);
            BufferedImage image = captureFrame(panel, i);
            videoRecorder.writeFrame(image, lastFrame ? 300 : 100);
        }
    }

    private BufferedImage captureFrame(final ReplayerPanel panel, final int i) throws InterruptedException, InvocationTargetException {
        // A one-element array carries the image out of the Runnable. invokeAndWait blocks until
        // run finishes, so result[0] is set before it is read.
        final BufferedImage[] result = new BufferedImage[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
                panel.getState().setStage(i);
                BufferedImage image = ReplayerSnapshot.takeSnapshot(panel);
                result[0] = image;
            }
        });
        return result[0];
    }

    private ReplayerPanel createReplayPanel(final Hand hand) throws InterruptedException, InvocationTargetException {
        final ReplayerPanel[] result = new ReplayerPanel[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
                result[0] = new ReplayerPanel();
            }
        });
        result[0].getState().setHand(hand);
        return result[0];
    }

    @Override
    protected void process(java.util.List list) {
        // Several publish calls can arrive in one batch, and only the latest count is shown.
        if (!list.isEmpty()) {
            dialog.setProgress((Integer) list.get(list.size() - 1));
        }
    }

    @Override
    protected Object doInBackground() throws IOException, InterruptedException, InvocationTargetException {
        return recordAll();
    }

    @Override
    protected void done() {
        dialog.setVisible(false);
        try {
            get();
            JFrame parent = (JFrame) dialog.getOwner();
            PokerTableInfo infoFrame = new PokerTableInfo(parent);
            infoFrame.setFilePath(outputFile.getAbsolutePath());
            infoFrame.pack();
            infoFrame.setLocationRelativeTo(parent);
            WindowUtils.setWindowIcons(infoFrame);
            infoFrame.setVisible(true);
        }
        catch (CancellationException | InterruptedException ex) {
            // A cancelled or interrupted run leaves a partial file, so it is removed.
            outputFile.delete();
        }
        catch (ExecutionException ex) {
            Throwable cause = ex.getCause();
            Log.error(cause);
            DialogUtils.showWarningDialog(dialog.getOwner(), Messages2.getMessage("handreplayer.recorder.failed"), cause.getMessage(), Messages2.getMessage("button.ok"));
        }
        dialog.dispose();
        // Runs on every outcome path, after the dialog is disposed.
        onComplete.run();
    }
}
