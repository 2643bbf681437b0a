/*
 * Splits a decoded position-file line into key/value pairs and builds a ParsedPositionFile from
 * them.
 */
package com.ixmemex.evlador.positionfile.watcher;

import com.ixmemex.evlador.positionfile.PositionInfo;
import com.google.common.base.Splitter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.jetbrains.annotations.NotNull;

/**
 * @noinspection SpellCheckingInspection, WeakerAccess
 */
public class PositionFileParser {

    @NotNull
    public PositionInfo parse(String decodedLine) {
        Map<String, String> fieldMap = parseFields(decodedLine);
        return new ParsedPositionFile(fieldMap);
    }

    @NotNull
    private Map<String, String> parseFields(String line) {
        Map<String, String> result = new HashMap<>();
        // Fields are separated by a comma followed by two spaces. Only the first '=' in a field
        // splits key from value, so "a=b=c" gives key a and value "b=c". Fields without '=' are
        // dropped, and a repeated key keeps its last value.
        final Iterable<String> tokens = Splitter.on(",  ").split(line);
        for (String token : tokens) {
            List<String> strings = Splitter.on('=').limit(2).splitToList(token);
            if (strings.size() == 2) {
                result.put(strings.get(0), strings.get(1));
            }
        }
        return result;
    }

}
