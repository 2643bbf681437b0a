package com.ixmemex.evlador.formula;

/**
 * Turns a variable's name into a value, and reports what scale that value is measured in.
 */
public interface ValueResolver<V> {

    /** The value a name refers to. */
    V parse(String name);

    /** The scale of a value. */
    Scale scaleOf(V value);
}
