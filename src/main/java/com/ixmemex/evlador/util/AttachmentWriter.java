/*
 * Writes a text listing of attached files, mixing text lines sent through the PrintWriter with
 * MIME Base64 bytes sent straight to the OutputStream. When both reach the same destination, the
 * flush of the writer before each file's bytes and the flush of the stream after them keep the
 * text and Base64 in order. The wrapper from nonClosingBase64Stream lets each file's encoder be
 * closed, which writes its final padding, while the caller's stream stays open for the next file.
 */
package com.ixmemex.evlador.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Base64;
import java.util.List;

/**
 * Writes text content to {@link PrintWriter} and binary content (files) over
 * {@link OutputStream}.
 */
public final class AttachmentWriter {
    private AttachmentWriter() {}

    /**
     * A null or empty list writes nothing, not even the header. Entries that are missing or are
     * not regular files are skipped without notice, but the header and closing markers still print
     * even when every entry is skipped.
     */
    public static void writeAttachments(PrintWriter pw, OutputStream out, List<File> attachments) throws IOException {
        if (attachments == null || attachments.isEmpty()) return;

        pw.println("Attached files:");
        for (File file : attachments) {
            if (!file.exists() || !file.isFile()) continue;

            pw.println("File: " + file.getName() + " (" + file.length() + " bytes)");
            pw.println("Base64:");
            pw.flush();
            // Closing base64Out at the end of the try writes the last partial group and its
            // padding. The MIME encoder breaks its output into lines of 76 characters separated by
            // CRLF.
            try (InputStream fis = new FileInputStream(file);
                    OutputStream base64Out = Base64.getMimeEncoder().wrap(nonClosingBase64Stream(out))) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = fis.read(buffer)) != -1) {
                    base64Out.write(buffer, 0, n);
                }
            }
            out.flush();
            pw.println();
            pw.println("---END-OF-FILE---");
        }
        pw.println("=========END-OF-FILES-ATTACHMENT=========");
        pw.println();
    }

    /**
     * Bulk writes go straight to out, and close only flushes, so the caller keeps ownership of
     * out.
     */
    private static OutputStream nonClosingBase64Stream(OutputStream out) {
        return new FilterOutputStream(out) {
            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                out.write(b, off, len);
            }

            @Override
            public void close() throws IOException {
                // Do not close the underlying stream
                flush();
            }
        };
    }
}
