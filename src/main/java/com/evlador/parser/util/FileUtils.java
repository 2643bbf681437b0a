/*
 * Reads whole texts into lists of lines through Guava, one element per line, with the line
 * terminators removed.
 */
package com.evlador.parser.util;

import com.google.common.io.CharStreams;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;

public final class FileUtils {

    private FileUtils() {
    }

    /**
     * Reads to the end of the reader, without closing it.
     */
    public static List<String> readLines(Reader reader) throws IOException {
        return CharStreams.readLines(reader);
    }

    /**
     * Always decodes as UTF-8, whatever bytes the file starts with; the Reader form takes any
     * decoding, such as a UnicodeReader's.
     */
    public static List<String> readLines(File file) throws IOException {
        return Files.readLines(file, StandardCharsets.UTF_8);
    }
}
