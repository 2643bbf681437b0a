/*
 * Holds one flag, true only when feature.charlesproxy.enabled equals "true".
 */
package com.ixmemex.evlador;

public class FeatureFlags {
    public static final boolean CHARLES_PROXY_ENABLED = Boolean.getBoolean("feature.charlesproxy.enabled");
}
