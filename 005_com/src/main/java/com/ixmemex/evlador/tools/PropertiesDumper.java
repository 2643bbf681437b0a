package com.ixmemex.evlador.tools;

import com.ixmemex.evlador.util.PropertyEntry;
import com.google.common.io.LineProcessor;
import com.google.common.io.Resources;
import lombok.SneakyThrows;

import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Prints the entries of a properties resource, one key and one value per line separated by a tab.
 */
public class PropertiesDumper {

    public static void main(String[] args) {
        dumpResource("MessagesBundle.properties");
    }

    @SneakyThrows
    private static void dumpResource(final String resourceName) {
        final URL resource = Resources.getResource(resourceName);
        // Lines are decoded with the platform default charset, so the output for non-ASCII text
        // depends on the machine it runs on.
        final List<PropertyEntry> list = Resources.readLines(resource, Charset.defaultCharset(), new LineProcessor<List<PropertyEntry>>() {
            private final List<PropertyEntry> entries = new ArrayList<PropertyEntry>();

            @Override
            public boolean processLine(String line) {
                // The line is split only at the first '=', so values that contain '=' stay whole.
                // Lines without '=' are skipped, and this includes blank lines.
                final String[] s = line.split("=", 2);
                if (s.length == 2) {
                    final String key = s[0];
                    final String value = s[1];
                    entries.add(new PropertyEntry(key, value));
                }
                return true;
            }

            public List<PropertyEntry> getEntries() {
                return entries;
            }

            @Override
            public List<PropertyEntry> getResult() {
                return getEntries();
            }
        });
        for (PropertyEntry entry : list) {
            // Escaped quotes become plain quotes, and MessageFormat's doubled apostrophes become
            // single apostrophes.
            final String value = entry.getValue().replaceAll("\\\\\"", "\"").replaceAll("''", "'");
            System.out.println(entry.getKey() + "\t" + value);
        }
    }

}
