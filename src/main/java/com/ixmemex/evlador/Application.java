/*
 * Shuts the application down once: it stops all services, then stops the database server and
 * blocks until that server has terminated.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.services.Services;
import com.evlador.parser.logger.Log;

import java.util.concurrent.atomic.AtomicBoolean;

public class Application
{
    private static final AtomicBoolean shutdownStarted = new AtomicBoolean(false);

    public static void shutdown() {
        // getAndSet flips the flag atomically, so only the first caller runs the steps and later
        // or concurrent calls return at once.
        if (!shutdownStarted.getAndSet(true)) {
            Log.info("ShutdownHandler.shutdown");
            Services.getInstance().stopAllServices();

            DatabaseServer.getInstance().stopAsync();
            DatabaseServer.getInstance().awaitTerminated();
        }
    }

}
