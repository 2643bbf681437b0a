/*
 * Starts one ServicesStandIn server per JVM on a port chosen at run time, and rewrites every
 * configuration value that names a localhost address so the program talks to that server instead.
 * get starts it lazily and only once; pointConfigurationAt reaches the configuration's private
 * properties through reflection and can be called again with another base.
 */
package com.ixmemex.evlador;

import standin.ServicesStandIn;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Map;
import java.util.Properties;

/**
 * Starts the services stand-in once per test run on a free port and points the program's
 * configuration (every address on the configured stand-in port) at it.
 */
public final class StandInServices {

    /**
     * Null until the first get; after that every caller shares this one server.
     */
    private static ServicesStandIn standIn;

    private StandInServices() {
    }

    /**
     * Synchronized so two threads calling get at once still start only one server.
     */
    public static synchronized ServicesStandIn get() throws IOException {
        if (standIn == null) {
            standIn = new ServicesStandIn(freePort(), Files.createTempDirectory("standin"));
            standIn.start();
            // Configuration is rewritten only after the server is started, using the port it
            // listens on.
            pointConfigurationAt("http://localhost:" + standIn.port() + "/");
        }
        return standIn;
    }

    /** A port nothing listens on, for the unreachable-service cases. */
    public static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            // The operating system picks the port for port 0, and the try closes the socket, so
            // nothing listens on the port returned.
            return socket.getLocalPort();
        }
    }

    /** Replaces the configured stand-in address in every configuration value. */
    public static void pointConfigurationAt(String base) {
        try {
            // NoSuchFieldException or IllegalAccessException from this reflection ends up as
            // IllegalStateException below.
            Field field = AppConfig.class.getDeclaredField("properties");
            field.setAccessible(true);
            Properties properties = (Properties) field.get(AppConfig.getInstance());
            for (Map.Entry<Object, Object> entry : properties.entrySet()) {
                entry.setValue(entry.getValue().toString().replaceAll("http://localhost:\\d+/", base));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
