/*
 * Wraps a QuickTime writer with one JPEG-encoded video track. The constructor creates the file and
 * the track, writeFrame appends an image with its duration, and close ends the writer. Calls
 * therefore go construct, write frames, then close.
 */
package com.ixmemex.evlador.replayer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import org.monte.media.quicktime.QuickTimeWriter;

public class VideoRecorder {

    private final QuickTimeWriter writer;
    private final int trackId;

    public VideoRecorder(File outputJpegFile) throws IOException {
        writer = new QuickTimeWriter(outputJpegFile);
        trackId = writer.addJpegEncodingVideoTrack(100, 794, 550, 24, 30);
        writer.setSyncInterval(0, 30);
    }

    public void writeFrame(BufferedImage bufferedImage, int durationSeconds30) throws IOException {
        writer.write(trackId, bufferedImage, durationSeconds30);
    }

    public void close() throws IOException {
        writer.close();
    }

}
