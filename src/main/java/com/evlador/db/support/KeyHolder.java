/*
 * Holds the generated-key rows an insert returned. getKey reduces them to one number, and
 * getKeyList hands back the list itself, not a copy.
 */
package com.evlador.db.support;

import com.evlador.db.errors.DataAccessException;

import java.util.List;
import java.util.Map;

/**
 * The keys an insert generated: one map of column label to value per generated row.
 */
public class KeyHolder {

    private final List<Map<String, Object>> keyList;

    public KeyHolder(List<Map<String, Object>> keyList) {
        this.keyList = keyList;
    }

    /**
     * The single generated key, as a number.
     *
     * @throws DataAccessException when there is not exactly one key, or it is not a number
     */
    public Number getKey() {
        // Exactly one row with exactly one column is required. [{ID=5}] yields 5, while an empty
        // list or a row with two columns throws, with the whole list in the message.
        if (keyList.size() != 1 || keyList.get(0).size() != 1) {
            throw new DataAccessException("Expected one generated key, got " + keyList);
        }
        Object key = keyList.get(0).values().iterator().next();
        if (!(key instanceof Number)) {
            throw new DataAccessException("Generated key is not a number: " + key);
        }
        return (Number) key;
    }

    public List<Map<String, Object>> getKeyList() {
        return keyList;
    }
}
