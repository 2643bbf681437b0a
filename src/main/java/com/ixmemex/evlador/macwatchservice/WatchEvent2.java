/*
 * An immutable event pairing a kind with a typed context. Both constructors are package-private,
 * so events and kinds come only from this package.
 */
package com.ixmemex.evlador.macwatchservice;

/**
 * One change seen in a watched folder; the context is the changed file, with its folder.
 */
public final class WatchEvent2<T> {

    /**
     * The kind of a change, one of {@link EventKinds}.
     */
    public static final class Kind<T> {
        private final String name;

        Kind(String name) {
            this.name = name;
        }

        /**
         * Returns the label given at creation, such as "ENTRY_CREATE"; toString returns the same
         * text.
         */
        public String name() {
            return name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * The context is a File for create and modify events and null for OVERFLOW.
     */
    private final Kind<T> kind;
    private final T context;

    WatchEvent2(Kind<T> kind, T context) {
        this.kind = kind;
        this.context = context;
    }

    public Kind<T> kind() {
        return kind;
    }

    public T context() {
        return context;
    }
}
