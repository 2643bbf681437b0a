/*
 * Renders replayed hands into a video file on a SwingWorker, either one given hand or a list of
 * hand indices loaded one at a time. Each hand gets a fresh replayer panel whose model is stepped
 * through every stage, snapshotted on the event dispatch thread and written as a timed frame.
 * Progress is published per finished hand. done shows the saved file, deletes it on cancellation
 * or reports the failure, then disposes the dialog and runs the finish callback.
 */
package com.ixmemex.evlador.replayer;

import static com.ixmemex.evlador.translations.Translations.translate;

import com.ixmemex.evlador.gui.MessageDialogs;
import com.ixmemex.evlador.gui.WindowHelper;
import com.ixmemex.evlador.gui.dialogs.RecordingSavedDialog;
import com.ixmemex.evlador.gui.forms.ProgressDialog;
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

public class VideoRenderWorker extends SwingWorker<Void, Integer> {

    private final ProgressDialog dialog;
    private final boolean singleHand;
    private final List<Integer> handIndices;
    private final Hand hand;
    private final File file;
    private final Runnable onFinish;

    public VideoRenderWorker(ProgressDialog dialog, File file, List<Integer> handIndices) {
        this.dialog = dialog;
        this.file = file;
        this.handIndices = handIndices;
        this.hand = null;
        this.singleHand = false;
        // An empty runnable lets done call onFinish unconditionally in both modes.
        this.onFinish = () -> {};
    }

    public VideoRenderWorker(ProgressDialog dialog, File file, Hand hand, Runnable onFinish) {
        this.dialog = dialog;
        this.file = file;
        this.onFinish = onFinish;
        this.handIndices = ImmutableList.of();
        this.hand = hand;
        this.singleHand = true;
    }

    protected Void renderFrames() throws IOException, InterruptedException, InvocationTargetException {
        VideoRecorder videoRecorder = new VideoRecorder(file);
        try {
        if (singleHand) {
            renderHand(videoRecorder, hand);
            publish(1);
        } else {
            for (int i = 0; i < handIndices.size(); i++) {
                // Cancellation is checked between hands here and between frames in renderHand, so
                // a frame write already under way still completes.
                if (isCancelled()) {
                    break;
                }
                int handIndex = handIndices.get(i);
                Hand handData = HandLoader.loadHand(handIndex);
                renderHand(videoRecorder, handData);
                // Despite its name, this value is a count of hands done: after the third of five
                // hands it publishes 3, matching the dialog maximum.
                final int percentComplete = i + 1;
                publish(percentComplete);
            }
        }
        }
        finally {
            // Also reached if a frame write throws.
            videoRecorder.close();
        }
        return null;
    }

    private void renderHand(VideoRecorder videoRecorder, Hand hand) throws IOException, InterruptedException, InvocationTargetException {
        HandReplayerPanel panel = createReplayPanel(hand);
        int actionCount = panel.getModel().getActionCount();

        panel.waitForImages();
        // Stages run from 0 to actionCount inclusive, so 12 actions give 13 frames lasting 12 x
        // 100 + 300 = 1500 ms.
        for (int frame = 0; frame <= actionCount; frame++) {
            if (isCancelled()) {
                break;
            }
            boolean lastFrame = frame == actionCount;

            final BufferedImage frameImage = renderFrame(panel, frame);

            // the final frame is held longer
            int durationMs = lastFrame ? 300 : 100;
            videoRecorder.writeFrame(frameImage, durationMs);
        }
    }

    private BufferedImage renderFrame(HandReplayerPanel panel, int frame) throws InterruptedException, InvocationTargetException {
        // invokeAndWait blocks the worker until the stage change and snapshot finish on the event
        // dispatch thread. The one-element array carries the image out of the lambda.
        BufferedImage[] bufferedImages = new BufferedImage[1];
        SwingUtilities.invokeAndWait(() -> {
            panel.getModel().setStage(frame);
            bufferedImages[0] = ReplayerSnapshot.takeSnapshot(panel);
        });
        return bufferedImages[0];
    }

    private HandReplayerPanel createReplayPanel(Hand handData) throws InterruptedException, InvocationTargetException {
        HandReplayerPanel[] panel = new HandReplayerPanel[1];
        SwingUtilities.invokeAndWait(() -> panel[0] = new HandReplayerPanel());
        HandReplayerModel model = panel[0].getModel();
        model.loadHand(handData);
        return panel[0];
    }

    @Override
    protected void process(List<Integer> chunks) {
        // Several published values may arrive coalesced in one call, and only the latest count is
        // shown.
        if (!chunks.isEmpty()) {
            dialog.setProgress(chunks.get(chunks.size() - 1));
        }
    }

    @Override
    protected void done() {
        dialog.setVisible(false);
        try {
            get();
            JFrame parent = (JFrame) dialog.getOwner();
            RecordingSavedDialog savedDialog = new RecordingSavedDialog(parent);
            savedDialog.setFilePath(file.getAbsolutePath());
            savedDialog.pack();
            savedDialog.setLocationRelativeTo(parent);
            WindowHelper.setWindowIcons(savedDialog);
            savedDialog.setVisible(true);
        } catch (CancellationException | InterruptedException ignored) {
            // cancelled
            //noinspection ResultOfMethodCallIgnored
            file.delete();
        } catch (ExecutionException e) {
            final Throwable throwable = e.getCause();
            Log.error(throwable);
            MessageDialogs.showError(dialog.getOwner(), translate("handreplayer.recorder.failed"), throwable.getMessage(), translate("button.ok"));
        }
        // Disposal and the finish callback run after each of the three handled outcomes, including
        // cancellation and failure.
        dialog.dispose();
        onFinish.run();
    }

    @Override
    protected Void doInBackground() throws IOException, InterruptedException, InvocationTargetException {
        return renderFrames();
    }

}
