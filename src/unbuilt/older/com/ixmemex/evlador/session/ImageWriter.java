/*
 * Writes images to files in the background on a fixed pool with one thread per available
 * processor. writeImage queues an encode-and-write task and returns at once, and shutdownAndWait
 * stops new submissions and blocks until queued writes finish. Failures are logged rather than
 * thrown, so callers get no per-image result.
 */
package com.ixmemex.evlador.session;

import com.evlador.parser.logger.Log;

import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

public class ImageWriter {

    private final ExecutorService executor;
    private static final int threadCount = Runtime.getRuntime().availableProcessors();

    public ImageWriter() {
        executor = Executors.newFixedThreadPool(threadCount);
    }

    public void writeImage(final BufferedImage image, final File destinationFile, final String format) {
        // The lambda captures the image reference, so the image is encoded as it is when the task
        // runs, not when writeImage was called.
        Runnable task = () -> {
            try {
                BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(destinationFile));
                ImageIO.write(image, format, outputStream);
                outputStream.close();
            } catch (IOException e) {
                Log.error("Cannot write image: " + e.getMessage());
            }
        };
        executor.submit(task);
    }

    public void shutdownAndWait() {
        // After shutdown the pool rejects any further writeImage submissions.
        executor.shutdown();
        try {
            // The boolean result is ignored, so a one-day timeout and normal completion look the
            // same to the caller.
            executor.awaitTermination(1, TimeUnit.DAYS);
        } catch (InterruptedException e) {
            Log.error("Cannot wait for images: " + e.getMessage());
        }
    }

}
