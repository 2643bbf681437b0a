/*
 * Loads an H2 JDBC driver from a given jar in its own class loader, whose parent is the platform
 * loader, so it ignores H2 classes on the application classpath. Every H2 class in the jar is
 * loaded before the try block closes that loader. After closing, the loader cannot define new
 * classes. The driver is obtained through org.h2.Driver's static load method and checked with an
 * in-memory connection. unloadDriver reverses this through the static unload method and closes the
 * loader again.
 */
package com.ixmemex.evlador.database;

import com.evlador.parser.logger.Log;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Driver;
import java.util.Enumeration;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class H2DriverLoader {

    public static Driver loadH2Driver(String h2JarFileName) throws IOException {
        Properties info = new Properties();
        info.setProperty("user", "sa");
        info.setProperty("password", "");
        var url = new File(h2JarFileName).toURI().toURL();

        try (var classLoader = new URLClassLoader(new URL[]{url}, ClassLoader.getPlatformClassLoader())) {
            JarFile jarfile = new JarFile(h2JarFileName);
            Enumeration<JarEntry> entries = jarfile.entries();
            Class<?> driverClazz = null;
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                String name = entry.getName();
                if (name.endsWith(".class") && !name.contains("META-INF") && name.contains("org/h2")) {
                    try {
                        // Strips the six-character ".class" suffix: "org/h2/Driver.class" becomes
                        // "org.h2.Driver".
                        String className = entry.getName().replace('/', '.').substring(0, entry.getName().length() - 6);
                        Class<?> clazz = classLoader.loadClass(className);
                        if (className.equals("org.h2.Driver")) {
                            driverClazz = clazz;
                        }
                    } catch (IncompatibleClassChangeError | NoClassDefFoundError | VerifyError e) {
                        Log.warning(e.getMessage());
                    }
                }
            }
            // If the jar had no org.h2.Driver entry, driverClazz is still null here. The resulting
            // NullPointerException reaches the outer catch.
            Method m = driverClazz.getDeclaredMethod("load");
            Driver driver = (Driver) m.invoke(null);
            // The test connection is closed immediately; it only proves the driver can open a
            // database.
            try (var connection = driver.connect("jdbc:h2:mem:test", info)) {
                Log.info("Loaded database driver: " + driver.getMajorVersion() + "." + driver.getMinorVersion());
            }
            return driver;
        } catch (Exception e) {
            Log.error("Cannot load H2 jar '" + h2JarFileName + "', error: " + e.getMessage());
            // Every failure, including reflection and connection errors, reaches the caller as an
            // IOException wrapping the cause.
            throw new IOException(e);
        }
    }

    public static void unloadDriver(Driver driver) {
        Log.info("Unloading database driver: " + driver.getMajorVersion() + "." + driver.getMinorVersion());
        try {
            Method m = driver.getClass().getDeclaredMethod("unload");
            m.invoke(null);
            if (driver.getClass().getClassLoader() instanceof URLClassLoader) {
                ((URLClassLoader) driver.getClass().getClassLoader()).close();
            }
        } catch (Exception e) {
            // Failures are only logged, so unloading never throws to the caller.
            Log.error("Error while unloading database driver: " + e.getMessage());
        }
    }


}
