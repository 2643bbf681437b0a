/*
 * Size and stream helpers that share no state: a byte count is turned into a short localized
 * string with the largest 1024-based unit that fits at least once, a folder's size is found by
 * adding the lengths of its files while recursing into subfolders, and a stream is drained into a
 * UTF-8 string. Each formatting call builds its own DecimalFormat.
 */
package com.ixmemex.evlador.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class FileSizes {

    public static final long KILOBYTE = 1024;
    public static final long MEGABYTE = KILOBYTE * KILOBYTE;
    public static final long GIGABYTE = MEGABYTE * KILOBYTE;

    public static String formatBytes(long numBytes) {
        String result;
        // Units are tried from largest to smallest; a negative count passes none of the tests and
        // is printed in bytes.
        if (numBytes / GIGABYTE > 0) {
            result = decimalFormat().format(numBytes / (double) GIGABYTE) + " GB";
        } else if (numBytes / MEGABYTE > 0) {
            // This branch and the KB branch divide as longs before formatting, so 1,572,864 bytes
            // gives "1 MB"; only the GB branch keeps a fraction, so 1,610,612,736 bytes gives "1.5
            // GB".
            result = decimalFormat().format(numBytes / MEGABYTE) + " MB";
        } else if (numBytes / KILOBYTE > 0) {
            result = decimalFormat().format(numBytes / KILOBYTE) + " KB";
        } else {
            result = decimalFormat().format(numBytes) + " bytes";
        }
        return result;
    }

    /**
     * Uses the default locale's separators and prints up to two fraction digits, dropping trailing
     * zeros.
     */
    private static DecimalFormat decimalFormat() {
        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance();
        decimalFormat.setMaximumFractionDigits(2);
        decimalFormat.setMinimumFractionDigits(0);
        return decimalFormat;
    }

    public static long directorySize(File dir) {
        if (!dir.exists()) {
            throw new IllegalArgumentException(dir + " does not exist");
        }
        if (!dir.isDirectory()) {
            throw new IllegalArgumentException(dir + " is not a directory");
        }
        long size = 0;

        File[] fileArray = dir.listFiles();
        // listFiles gives null when the directory can't be listed, and that case counts as empty.
        if (fileArray == null) {
            return 0;
        }
        for (int i = 0; i < fileArray.length; i++) {
            File nextFile = fileArray[i];
            if (nextFile.isDirectory()) {
                size += directorySize(nextFile);
            } else {
                size += nextFile.length();
            }
        }
        return size;
    }

    public static String readFully(InputStream is) throws IOException {
        if (is == null) {
            return null;
        }

        // the input stream is closed along with the buffer
        try (InputStream isClose = is; ByteArrayOutputStream baos = new ByteArrayOutputStream();) {
            byte[] buffer = new byte[8192];
            int c;
            while ((c = is.read(buffer)) != -1) {
                baos.write(buffer, 0, c);
            }
            return baos.toString(StandardCharsets.UTF_8);
        }
    }
}
