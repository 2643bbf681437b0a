/*
 * Chooses a screen that clears the console for a shared writer: create returns one subclass on
 * Windows and another subclass on every other system.
 */
package com.ixmemex.evlador.util;

import java.io.PrintStream;
import java.io.PrintWriter;

import org.apache.commons.lang3.SystemUtils;

public abstract class ConsoleScreen {

    private final PrintWriter writer;

    public ConsoleScreen(PrintWriter writer) {
        this.writer = writer;
    }

    public PrintWriter getWriter() {
        return writer;
    }

    public abstract void clearScreen();

    public static ConsoleScreen create(PrintWriter writer) {
        if (SystemUtils.IS_OS_WINDOWS) {
            return new SystemInternalsLogger2(writer);
        } else {
            return new SystemInternalsLogger(writer);
        }
    }

    /**
     * The stream is wrapped in a new PrintWriter without automatic line flushing, so output can
     * stay in its buffer until it is flushed.
     */
    public static ConsoleScreen create(PrintStream out) {
        return create(new PrintWriter(out));
    }
}
