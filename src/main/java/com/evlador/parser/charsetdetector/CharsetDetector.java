/*
 * Reads up to 64 KiB of a file once, in the constructor. getProbableEncoding then inspects that
 * sample in a fixed order: byte order marks, then zero-byte counts, then a strict UTF-8 decode,
 * with windows-1252 as the last resort. Only the sample is examined, so bytes beyond it never
 * affect the guess.
 */
package com.evlador.parser.charsetdetector;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

/**
 * Guesses the charset of a text file from its first bytes: a byte order mark, else the zero bytes
 * of UTF-16 text, else UTF-8 when the bytes are valid UTF-8, else windows-1252. The stream is read
 * and closed by the constructor.
 */
public class CharsetDetector {

    private static final int SAMPLE_SIZE = 65536;

    private final byte[] sample;
    private final int length;

    public CharsetDetector(FileInputStream input) throws IOException {
        sample = new byte[SAMPLE_SIZE];
        int read = 0;
        try {
            int n;
            // A read may return fewer bytes than requested, so the loop continues until the buffer
            // is full or the stream ends.
            while (read < SAMPLE_SIZE && (n = input.read(sample, read, SAMPLE_SIZE - read)) > 0) {
                read += n;
            }
        } finally {
            // The stream is closed in finally, so it is released even when a read throws.
            input.close();
        }
        length = read;
    }

    public Charset getProbableEncoding() {
        if (length >= 3 && (sample[0] & 0xFF) == 0xEF && (sample[1] & 0xFF) == 0xBB && (sample[2] & 0xFF) == 0xBF) {
            return StandardCharsets.UTF_8;
        }
        if (length >= 2 && (sample[0] & 0xFF) == 0xFF && (sample[1] & 0xFF) == 0xFE) {
            return StandardCharsets.UTF_16LE;
        }
        if (length >= 2 && (sample[0] & 0xFF) == 0xFE && (sample[1] & 0xFF) == 0xFF) {
            return StandardCharsets.UTF_16BE;
        }
        int evenZeros = 0;
        int oddZeros = 0;
        for (int i = 0; i < length; i++) {
            if (sample[i] == 0) {
                if (i % 2 == 0) {
                    evenZeros++;
                } else {
                    oddZeros++;
                }
            }
        }
        // ASCII text in UTF-16 has a zero in every other byte
        if (oddZeros > length / 4) {
            return StandardCharsets.UTF_16LE;
        }
        if (evenZeros > length / 4) {
            return StandardCharsets.UTF_16BE;
        }
        // REPORT makes malformed or unmappable bytes produce an error result instead of a silent
        // replacement, and the test below depends on that.
        CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT);
        // not the end of input, so a character cut off at the end of the sample is no error
        boolean utf8 = !decoder.decode(ByteBuffer.wrap(sample, 0, length), CharBuffer.allocate(length), false).isError();
        return utf8 ? StandardCharsets.UTF_8 : Charset.forName("windows-1252");
    }
}
