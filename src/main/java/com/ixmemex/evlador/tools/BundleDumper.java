/*
 * Command-line tool that reads the MessagesBundle.properties resource from the classpath and
 * prints each key and its value separated by a tab. A Guava LineProcessor collects the key/value
 * pairs, and unescaping happens only when printing. The file is decoded with the platform default
 * charset.
 */
package com.ixmemex.evlador.tools;

import java.util.AbstractMap.SimpleEntry;
import com.google.common.io.LineProcessor;
import com.google.common.io.Resources;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class BundleDumper {
    public static void main(String[] args) throws IOException {
        dumpBundle("MessagesBundle.properties");
    }

    private static void dumpBundle(String resourceName) throws IOException {
        final List<SimpleEntry<String, String>> messageEntryList = Resources.readLines(Resources.getResource(resourceName), Charset.defaultCharset(), new LineProcessor<List<SimpleEntry<String, String>>>() {
            private final List<SimpleEntry<String, String>> messageEntryList = new ArrayList<SimpleEntry<String, String>>();

            public boolean processLine(String line) {
                // Splitting at most once keeps any '=' inside the value, and lines without '=' are
                // skipped.
                String sections[] = line.split("=", 2);
                if (sections.length == 2) {
                    String key = sections[0];
                    String value = sections[1];
                    messageEntryList.add(new SimpleEntry<String, String>(key, value));
                }
                // Returning true keeps reading to the end of the resource.
                return true;
            }

            public List<SimpleEntry<String, String>> getResult() {
                return messageEntryList;
            }
        });

        for (SimpleEntry<String, String> entry : messageEntryList) {
            // Turns backslash-quote into a plain quote and doubled apostrophes into one. For
            // example, It''s \"ok\" prints as It's "ok".
            String value = entry.getValue().replaceAll("\\\\\"", "\"").replaceAll("''", "'");
            System.out.println(entry.getKey() + "\t" + value);
        }
    }
}
