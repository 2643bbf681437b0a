/*
 * Encodes images to files on a pool with one thread per available processor. writeAsync queues a
 * job and returns at once. awaitCompletion shuts the pool down and waits up to a day for queued
 * jobs; after that, no more jobs can be submitted.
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

    private final ExecutorService executor = Executors.newFixedThreadPool(threadCount);
	/**
	 * Static, so it is set when the class initialises, before the instance field above uses it.
	 */
	private static final int threadCount = Runtime.getRuntime().availableProcessors();

	public void writeAsync(final BufferedImage image, final File file, final String fileType) {
        final Runnable job = () -> {
			try {
				final BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file));
                ImageIO.write(image, fileType, bufferedOutputStream);
				bufferedOutputStream.close();
            } catch (final IOException e) {
                Log.error("Image writing error", e);
            }
        };
        executor.submit(job);
    }

    public void awaitCompletion() {
		executor.shutdown();
		try {
			executor.awaitTermination(1, TimeUnit.DAYS);
		} catch (InterruptedException e) {
			Log.error("Image writing wait error", e);
		}
	}
}
