/*
 * Each method returns a factory that gives every thread it makes the same fixed name; the three
 * entry points behave identically.
 */
package com.ixmemex.evlador.util;

import java.util.concurrent.ThreadFactory;

public class ThreadFactories {

    public static ThreadFactory create(final String name) {
        return runnable -> new Thread(runnable, name);
    }

    public static ThreadFactory named(final String name) {
        return create(name);
    }

    public static ThreadFactory newNamedThreadFactory(final String name) {
        return create(name);
    }

}
