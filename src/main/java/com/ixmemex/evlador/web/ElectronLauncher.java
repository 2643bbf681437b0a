/*
 * Keeps at most one Electron shell per run: start creates it once and wires its output to
 * NativeChooser.receive, and send passes lines to it.
 */
package com.ixmemex.evlador.web;

import com.evlador.parser.logger.Log;

/**
 * Starts the Electron shell, the host program that shows the web pages, and carries the message
 * lines to it. The shell's own lines come back through {@link NativeChooser#receive}.
 */
final class ElectronLauncher {

    /**
     * Volatile so that send and isStarted, which take no lock, see a shell set by start on another
     * thread; nothing here ever resets it to null.
     */
    private static volatile ElectronShell shell;

    private ElectronLauncher() {
    }

    /** Starts the shell unless it runs already. */
    static synchronized void start() {
        if (shell == null) {
            shell = new ElectronShell(NativeChooser::receive);
            Log.info("Electron shell started");
        }
    }

    /** Whether the shell has been started in this run. */
    static boolean isStarted() {
        return shell != null;
    }

    /** Sends one message line; false when no shell runs, and the line is dropped. */
    static boolean send(String line) {
        // Read once into a local, so the null check and the call use the same reference.
        ElectronShell running = shell;
        if (running == null) {
            Log.warning("No Electron shell for the message: " + line);
            return false;
        }
        running.accept(line);
        return true;
    }
}
