package com.ixmemex.evlador.formula;

/**
 * Turns a variable's name into a value, and reports what scale that value is measured in.
 */
public interface ValueResolver<V> {

    /** The value a name refers to. */
    V parse(String name);

    /** The scale of a value. */
    Scale scaleOf(V value);

    /** The variable name as the formula should hold it, or null when the name is unknown. */
    default String resolveVariable(String text) {
        return parse(text) == null ? null : text;
    }

    /** The scale of the variable with the given name. */
    default Scale variableScale(String name) {
        return scaleOf(parse(name));
    }
}
