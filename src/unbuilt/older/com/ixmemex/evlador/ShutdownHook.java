/*
 * Runs the once-only Application.shutdown, logging a warning instead of rethrowing any Exception
 * it throws.
 */
package com.ixmemex.evlador;

import com.evlador.parser.logger.Log;

class ShutdownHook implements Runnable {
    @Override
    public void run() {
        Log.info("Shutdown hook running");
        try {
            Application.shutdown();
        } catch (Exception e) {
            Log.warning("Failed to cleanly shut down: " + e.getMessage());
        }
    }
}
