/*
 * Pairs the detected network with the charset that was used to read the file's head, so the file
 * can later be parsed with the same decoding.
 */
package com.evlador.parser.filedetector;

import com.evlador.parser.charsetdetector.CharsetDetector;
import com.evlador.parser.model.PokerNetwork;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * The poker network that wrote a file, and the file's charset.
 */
public class NetworkAndCharsetDetector {

    private final PokerNetwork detectedPokerNetwork;
    private final Charset detectedCharset;

    private NetworkAndCharsetDetector(PokerNetwork detectedPokerNetwork, Charset detectedCharset) {
        this.detectedPokerNetwork = detectedPokerNetwork;
        this.detectedCharset = detectedCharset;
    }

    /**
     * Returns null when no network that the library parses wrote the file.
     */
    public static NetworkAndCharsetDetector detect(File file) throws IOException {
        // The file is opened twice. CharsetDetector reads and closes its own stream, then readHead
        // decodes the start again with the charset just guessed, so detection works on decoded
        // text.
        Charset charset = new CharsetDetector(new FileInputStream(file)).getProbableEncoding();
        FileDetector fileDetector = FileDetector.findFileDetectorFor(FileDetector.readHead(file, charset));
        // When no detector matches, no object is built and the caller receives null.
        return fileDetector == null ? null : new NetworkAndCharsetDetector(fileDetector.getPokerNetwork(), charset);
    }

    public PokerNetwork getDetectedPokerNetwork() {
        return detectedPokerNetwork;
    }

    public Charset getDetectedCharset() {
        return detectedCharset;
    }
}
