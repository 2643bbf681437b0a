/*
 * A two-value record; getFirst and getSecond give bean-style names to its first() and second()
 * accessors.
 */
package com.ixmemex.evlador.util;

public record Pair<A, B>(A first, B second) {

    public static <A, B> Pair<A, B> of(A first, B second) {
        return new Pair<>(first, second);
    }

    public A getFirst() {
        return first;
    }

    public B getSecond() {
        return second;
    }
}
