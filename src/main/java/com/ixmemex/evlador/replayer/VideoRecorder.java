package com.ixmemex.evlador.replayer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import org.monte.media.av.Format;
import org.monte.media.av.FormatKeys;
import org.monte.media.av.codec.video.JPEGCodec;
import org.monte.media.av.codec.video.VideoFormatKeys;
import org.monte.media.quicktime.QuickTimeWriter;

public class VideoRecorder {
    private final QuickTimeWriter writer;
    private final int trackId;

    public VideoRecorder(File file) throws IOException {
        this.writer = new QuickTimeWriter(file);
        // Adds a JPEG track at 794 by 550 pixels, with a time scale of 100, 24-bit depth and a
        // sync interval of 30.
        this.trackId = writer.addVideoTrack(VideoFormatKeys.ENCODING_QUICKTIME_JPEG,
                VideoFormatKeys.COMPRESSOR_NAME_QUICKTIME_JPEG, 100, 794, 550, 24, 30);
        // The JPEG codec is set here, because the writer finds no codec of its own on the class
        // path.
        JPEGCodec codec = new JPEGCodec();
        codec.setInputFormat(new Format(FormatKeys.MediaTypeKey, FormatKeys.MediaType.VIDEO,
                FormatKeys.EncodingKey, VideoFormatKeys.ENCODING_BUFFERED_IMAGE,
                VideoFormatKeys.DataClassKey, BufferedImage.class));
        codec.setOutputFormat(writer.getFormat(trackId));
        writer.setCodec(trackId, codec);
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
