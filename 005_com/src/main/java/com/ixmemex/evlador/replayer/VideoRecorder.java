package com.ixmemex.evlador.replayer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import org.monte.media.quicktime.QuickTimeWriter;

public class VideoRecorder {
    private final QuickTimeWriter writer;
    private final int trackId;

    public VideoRecorder(File file) throws IOException {
        this.writer = new QuickTimeWriter(file);
        // Adds a JPEG track at 794 by 550 pixels, with 24-bit depth and a timescale of 30.
        this.trackId = writer.addJpegEncodingVideoTrack(100, 794, 550, 24, 30);
        // A sync sample every 30 frames on track zero lets players seek within the file.
        writer.setSyncInterval(0, 30);
    }

    public void writeFrame(BufferedImage image, int durationMillis) throws IOException {
        // Each frame carries its own display time, so a still scene can be one long frame.
        writer.write(trackId, image, durationMillis);
    }

    public void close() throws IOException {
        writer.close();
    }
}
