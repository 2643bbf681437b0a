/*
 * Picks a charset by peeking at the first bytes of a stream for a UTF-8, UTF-16BE or UTF-16LE byte
 * order mark, then decodes the rest through an InputStreamReader to which read and close hand
 * every call. Peeked bytes that are not part of a mark go back onto the stream, so no text is
 * lost.
 */
package com.evlador.parser.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Reads text in the charset its byte order mark names, skipping the mark; without a mark, in the
 * given charset.
 */
public class UnicodeReader extends Reader {

    private final Reader reader;

    public UnicodeReader(InputStream input, Charset defaultCharset) throws IOException {
        // Room for three bytes, so everything peeked can be pushed back.
        PushbackInputStream in = new PushbackInputStream(input, 3);
        byte[] bom = new byte[3];
        int read = in.read(bom, 0, 3);
        Charset charset;
        int bomLength;
        // UTF-8's three-byte mark is tested first; a stream shorter than two bytes, including an
        // empty one where read returns -1, falls to the default charset.
        if (read >= 3 && (bom[0] & 0xFF) == 0xEF && (bom[1] & 0xFF) == 0xBB && (bom[2] & 0xFF) == 0xBF) {
            charset = StandardCharsets.UTF_8;
            bomLength = 3;
        } else if (read >= 2 && (bom[0] & 0xFF) == 0xFE && (bom[1] & 0xFF) == 0xFF) {
            charset = StandardCharsets.UTF_16BE;
            bomLength = 2;
        } else if (read >= 2 && (bom[0] & 0xFF) == 0xFF && (bom[1] & 0xFF) == 0xFE) {
            charset = StandardCharsets.UTF_16LE;
            bomLength = 2;
        } else {
            charset = defaultCharset != null ? defaultCharset : StandardCharsets.UTF_8;
            bomLength = 0;
        }
        // E.g. a UTF-16LE mark followed by one text byte: three bytes read, two skipped, one
        // unread.
        if (read > bomLength) {
            in.unread(bom, bomLength, read - bomLength);
        }
        this.reader = new InputStreamReader(in, charset);
    }

    @Override
    public int read(char[] buffer, int offset, int length) throws IOException {
        return reader.read(buffer, offset, length);
    }

    @Override
    public void close() throws IOException {
        reader.close();
    }
}
