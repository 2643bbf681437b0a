/*
 * Stores per-hand values in an EnumMap keyed by Key, so each key holds at most one value and a
 * later put replaces it; values are plain Objects that readers must cast.
 */
package com.evlador.parser.model;

import java.util.EnumMap;
import java.util.Map;

/**
 * Extra facts a parser reads from a hand. Parsers put them; the values are Longs (cents, or a
 * finishing place).
 */
public class GameProperties {

    public enum Key {
        TOURNAMENT_BUY_IN,
        TOURNAMENT_HERO_POSITION,
        TOURNAMENT_HERO_AMOUNT_WON
    }

    private final Map<Key, Object> values = new EnumMap<>(Key.class);

    public void put(Key key, Object value) {
        values.put(key, value);
    }

    /**
     * Returns null for a key the parser did not put.
     */
    public Object get(Key key) {
        return values.get(key);
    }
}
