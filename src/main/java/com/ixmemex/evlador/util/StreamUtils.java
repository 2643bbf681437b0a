/*
 * File and stream helpers, most of them aliases: reading a whole stream into a string, making
 * temporary snapshot copies of files, summing bytes of files or folders through FileSizes, and
 * measuring usable disk space.
 */
package com.ixmemex.evlador.util;

import com.google.common.io.ByteStreams;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Reading streams, copying files aside, and sizes of files and disks.
 */
public final class StreamUtils {

    private StreamUtils() {
    }

    /** Reads the whole stream as UTF-8 text and closes it. */
    public static String readString(InputStream inputStream) throws IOException {
        return readString(inputStream, StandardCharsets.UTF_8);
    }

    public static String readString(InputStream inputStream, Charset charset) throws IOException {
        // Try-with-resources closes the caller's stream even when reading fails; the whole content
        // is held in memory at once.
        try (InputStream in = inputStream) {
            return new String(ByteStreams.toByteArray(in), charset);
        }
    }

    public static String read(InputStream inputStream) throws IOException {
        return readString(inputStream);
    }

    /** Copies the file to a new temporary file, so it can be read while its writer goes on. */
    public static File copyToTempFile(File file) throws IOException {
        // The copy goes in the default temp folder, named "copy_", then a random part, then "_"
        // and the original name.
        File copy = File.createTempFile("copy_", "_" + file.getName());
        // Marked before copying, so a copy left behind by a failed Files.copy is still removed
        // when the JVM exits normally.
        copy.deleteOnExit();
        Files.copy(file, copy);
        return copy;
    }

    public static File copyToTemp(File file) throws IOException {
        return copyToTempFile(file);
    }

    /** The length of a file, or of all files under a folder. */
    public static long sizeOf(File file) {
        // A folder is summed by FileSizes; a plain file's length is 0 when it does not exist.
        return file.isDirectory() ? FileSizes.directorySize(file) : file.length();
    }

    public static long directorySize(File dir) {
        return FileSizes.directorySize(dir);
    }

    public static String formatSize(long numBytes) {
        return FileSizes.formatBytes(numBytes);
    }

    public static String formatBytes(long numBytes) {
        return FileSizes.formatBytes(numBytes);
    }

    /** Free space, in megabytes, of the disk that holds the file. */
    public static long getFreeDiskSpaceMb(File file) {
        // Integer division rounds down, so any remainder under one megabyte is dropped.
        return file.getUsableSpace() / FileSizes.MEGABYTE;
    }

    public static long freeSpaceMb(File file) {
        return getFreeDiskSpaceMb(file);
    }
}
