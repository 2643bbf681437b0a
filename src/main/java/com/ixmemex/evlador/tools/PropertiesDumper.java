/*
 * Prints each "key=value" line of the MessagesBundle.properties classpath resource as key, tab,
 * value, turning \" back into a plain quote and '' into a single quote.
 */
package com.ixmemex.evlador.tools;

import java.util.AbstractMap.SimpleEntry;
import com.google.common.io.LineProcessor;
import com.google.common.io.Resources;
import lombok.SneakyThrows;

import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class PropertiesDumper {

    public static void main(String[] args) {
        dumpResource("MessagesBundle.properties");
    }

    @SneakyThrows
    private static void dumpResource(final String resourceName) {
        final URL resource = Resources.getResource(resourceName);
        // The resource is read in the platform's default charset; the line processor gathers the
        // pairs and hands the list back as its result.
        final List<SimpleEntry<String, String>> list = Resources.readLines(resource, Charset.defaultCharset(), new LineProcessor<List<SimpleEntry<String, String>>>() {
            private final List<SimpleEntry<String, String>> entries = new ArrayList<SimpleEntry<String, String>>();

            @Override
            public boolean processLine(String line) {
                // The limit of 2 keeps later '=' in the value: "a=b=c" gives key "a" and value
                // "b=c"; lines without '=' are dropped.
                final String[] s = line.split("=", 2);
                if (s.length == 2) {
                    final String key = s[0];
                    final String value = s[1];
                    entries.add(new SimpleEntry<String, String>(key, value));
                }
                // Returning true keeps reading to the last line.
                return true;
            }

            public List<SimpleEntry<String, String>> getEntries() {
                return entries;
            }

            @Override
            public List<SimpleEntry<String, String>> getResult() {
                return getEntries();
            }
        });
        for (SimpleEntry<String, String> entry : list) {
            // Both replacements are regexes: It''s \"x\" becomes It's "x".
            final String value = entry.getValue().replaceAll("\\\\\"", "\"").replaceAll("''", "'");
            System.out.println(entry.getKey() + "\t" + value);
        }
    }

}
