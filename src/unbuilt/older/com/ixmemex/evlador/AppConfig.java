/*
 * Holds the application's configuration as a single instance, loaded from the classpath resource
 * config/<appName>/config.properties. The app name comes from the appName system property, or
 * falls back to a default with a warning. The static accessors all go through getInstance, so the
 * first use of any of them triggers loading. A failed load ends with an IllegalStateException.
 */
package com.ixmemex.evlador;

import com.google.common.base.Charsets;
import com.google.common.io.CharSource;
import com.google.common.io.Resources;
import com.evlador.parser.logger.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Properties;

public final class AppConfig {

    public static final String KEY_NAME = "name";
    public static final String KEY_AUTHENTICATE = "authenticate";
    public static final String KEY_SHARKSCOPE_APPLICATION_KEY = "sharkscope_application_key";

    /**
     * Created when the class is initialized, so an exception while loading surfaces as a
     * class-initialization error on first use. DEFAULT_APP_NAME is a compile-time constant, so it
     * is already usable here even though it is declared below.
     */
    private static AppConfig instance = new AppConfig();
    private static final String DEFAULT_APP_NAME = "evlador";
    private final Properties properties;
    private final String appName;

    private AppConfig() {
        appName = readAppName();
        properties = loadProperties(appName);
    }

    public synchronized static AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    /**
     * Returns null when the key is absent, as Properties does.
     */
    public static String getProperty(String key) {
        return getInstance().properties.getProperty(key);
    }

    public String getAppName() {
        return appName;
    }

    /**
     * Missing keys and any value other than "true" (case ignored) give false.
     */
    public static boolean getBooleanProperty(String key) {
        return Boolean.parseBoolean(getInstance().properties.getProperty(key));
    }

    private String readAppName() {
        String appName = System.getProperty("appName");
        if (appName != null) {
            return appName;
        }

        Log.warning("Can't find system property appName; defaulting to " + DEFAULT_APP_NAME);
        return DEFAULT_APP_NAME;
    }

    private Properties loadProperties(String appName) {
        // For example, appName "evlador" resolves to config/evlador/config.properties. Guava's
        // getResource throws IllegalArgumentException when the resource is absent, before the
        // IOException handling below applies.
        CharSource applicationProps = Resources.asCharSource(Resources.getResource("config/" + appName + "/config.properties"), Charsets.UTF_8);

        Properties properties = new Properties();
        try (BufferedReader reader = applicationProps.openBufferedStream()) {
            properties.load(reader);
        } catch (IOException e) {
            // The original IOException is not attached as the cause, so only this message
            // survives.
            throw new IllegalStateException("Can't load " + appName + " config; unable to continue launching");
        }
        return properties;
    }
}
