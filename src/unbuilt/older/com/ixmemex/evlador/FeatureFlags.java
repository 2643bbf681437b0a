/*
 * Reads the system property feature.charlesproxy.enabled once, at class initialization. The flag
 * is true only when the property equals "true", with case ignored.
 */
package com.ixmemex.evlador;

public class FeatureFlags {
    public static final boolean CHARLES_PROXY_ENABLED = Boolean.getBoolean("feature.charlesproxy.enabled");
}
