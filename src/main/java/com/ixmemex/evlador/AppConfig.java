package com.ixmemex.evlador;

import com.google.common.base.Charsets;
import com.google.common.io.CharSource;
import com.google.common.io.Resources;
import com.evlador.parser.logger.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.URL;
import java.util.Properties;

/**
 * Runtime configuration loaded from {@code config/<appName>/config.properties} on the classpath.
 *
 * <p>The {@code <appName>} segment is resolved from the {@code appName} system property passed at JVM
 * launch (e.g. {@code -DappName=evlador} or {@code -DappName=sharkscopedesktop}), defaulting
 * to {@code evlador} when the property is absent.</p>
 */
public final class AppConfig {

    /** Property key for the application name. */
    public static final String KEY_NAME = "name";

    /** Property key controlling whether authentication is required. */
    public static final String KEY_AUTHENTICATE = "authenticate";

    public static final String KEY_SHARKSCOPE_APPLICATION_KEY = "sharkscope_application_key";

    /**
     * Created eagerly when the class loads, so a missing or unreadable config fails at that point.
     */
    private static AppConfig instance = new AppConfig();

    private static final String DEFAULT_APP_NAME = "evlador";

    private final Properties properties;
    private final String appName;

    private AppConfig() {
        this.appName           = resolveAppName();
        this.properties        = loadProperties(this.appName);
    }

    public static synchronized AppConfig getInstance() {
        // The null check never fires while the eager initializer succeeds; it only matters if that
        // instance were cleared.
        if (instance == null) instance = new AppConfig();
        return instance;
    }

    /** Loads the configuration, so that a missing or unreadable one stops the start here. */
    public static void load() {
        getInstance();
    }

    /** Returns the value for {@code key}, or {@code null} if not present. */
    public static String getProperty(final String key) {
        return getInstance().properties.getProperty(key);
    }

    /** Returns the resolved application name (from the {@code appName} system property). */
    public String getAppName() {
        return appName;
    }

    /** Returns {@code true} if the named property is set to {@code "true"} (case-insensitive). */
    public static boolean getBooleanProperty(final String key) {
        // A missing key parses as false.
        return Boolean.parseBoolean(getInstance().properties.getProperty(key));
    }

    private String resolveAppName() {
        final String appName = System.getProperty("appName");
        if (appName != null) return appName;

        Log.warning("Can't find system property appName; defaulting to " + DEFAULT_APP_NAME);
        return DEFAULT_APP_NAME;
    }

    private Properties loadProperties(final String appName) {
        final String  path      = "config/" + appName + "/config.properties";
        // Resources.getResource throws IllegalArgumentException when the path is absent from the
        // classpath, so a wrong appName fails here before any reading.
        final URL     url       = Resources.getResource(path);
        final CharSource source = Resources.asCharSource(url, Charsets.UTF_8);
        final Properties props    = new Properties();
        try (BufferedReader reader = source.openBufferedStream()) {
            props.load(reader);
        } catch (final IOException e) {
            // Startup cannot go on without the config, so this becomes unchecked; the cause is not
            // attached.
            throw new IllegalStateException(
                    "Can't load " + appName + " config; unable to continue launching"
            );
        }
        return props;
    }
}
