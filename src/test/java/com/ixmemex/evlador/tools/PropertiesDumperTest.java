/*
 * Runs PropertiesDumper.main with standard output swapped for an in-memory buffer, then checks
 * that one known bundle entry appears as a line of its own.
 */
package com.ixmemex.evlador.tools;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The dumper prints the messages bundle as translators get it: one key and its text a line,
 * separated by a tab.
 */
class PropertiesDumperTest {

    @Test
    void printsEachBundleEntryAsKeyTabText() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream original = System.out;
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            PropertiesDumper.main(new String[0]);
        } finally {
            // Restored in finally, so a failing main does not leave later tests writing into the
            // buffer.
            System.setOut(original);
        }
        String dump = out.toString(StandardCharsets.UTF_8);
        // The newline on each side makes the entry a whole line, which also means it cannot be the
        // very first line of the dump.
        assertTrue(dump.contains("\nmenu.file.resetpreferences\tReset preferences\n"), dump);
    }
}
