/*
 * Runs ShutdownHandler.shutdown and logs any Exception as a warning instead of letting it escape
 * run.
 */
package com.ixmemex.evlador;

import com.evlador.parser.logger.Log;

class ShutdownHook implements Runnable {

  @Override
  public void run() {
    Log.info("Shutdown hook running");
    try {
      ShutdownHandler.shutdown();
    } catch (Exception e) {
      Log.warning("Failed to cleanly shut down", e);
    } 
  }

}
