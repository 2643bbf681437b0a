/*
 * Runs the application's shutdown sequence at most once. It records license usage, stops services,
 * then stops the database server and waits for it to end before shutting down Derby. After that it
 * shuts down the SharkScope controller, the formula processors and the hand analyzer.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.customformulas.CustomFormulaPlayerFiller;
import com.ixmemex.evlador.customformulas.CustomFormulaProcessor;
import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.licensing.LicenseManager;
import com.ixmemex.evlador.services.Services;
import com.ixmemex.evlador.sharkscope.SharkScopeController;
import com.ixmemex.evlador.analysis.HandAnalyzer;
import com.evlador.parser.logger.Log;

import java.util.concurrent.atomic.AtomicBoolean;

public class ShutdownHandler {

  private static final AtomicBoolean shutdownStarted = new AtomicBoolean(false);

  public static void shutdown() {
    // getAndSet makes the first caller win atomically, so concurrent or repeated calls skip the
    // whole body.
    boolean flag = shutdownStarted.getAndSet(true);
    if (!flag) {
      Log.info("ShutdownHandler.shutdown");
      LicenseManager.recordLicenseUsage();
      Services.getInstance().stopAllServices();
      // Each database step has its own try, so a failure in one is logged and the next still runs.
      // Stop, await and Derby shutdown must stay in this order.
      try {
        DatabaseServer.getInstance().stopAsync();
      } catch (Exception e) {
        Log.error("Error shutting down database server", e);
      }
      try {
        DatabaseServer.getInstance().awaitTerminated();
      } catch (Exception e) {
        Log.error("Error waiting for database server to terminate", e);
      }
      try {
        DatabaseServer.getInstance().shutdownDerby();
      } catch (Exception e) {
        Log.error("Error shutting down database", e);
      }
      // These later calls are not guarded. An exception here ends the sequence and reaches the
      // caller.
      SharkScopeController.getInstance().shutdown();
      CustomFormulaProcessor.getInstance().stop();
      CustomFormulaPlayerFiller.getInstance().stop();
      HandAnalyzer.getInstance().stop();
    }
  }

}
