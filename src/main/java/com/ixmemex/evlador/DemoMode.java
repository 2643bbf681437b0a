package com.ixmemex.evlador;

import com.ixmemex.evlador.web.WebScreenFlags;

public final class DemoMode {

    /** System property that enables demo mode. */
    public static final String DEMO_PROPERTY = "pcp.demo";

    /** System property naming the demo account. */
    public static final String DEMO_ACCOUNT_PROPERTY = "pcp.demo.account";

    private DemoMode() {
    }

    /**
     * Whether this build runs in demo mode: the {@code pcp.demo} system property is set and developer mode is on.
     */
    public static boolean isDemo() {
        // Both the system property and developer mode are required; either alone leaves demo mode
        // off.
        return bothTrue(Boolean.getBoolean(DEMO_PROPERTY), WebScreenFlags.isDeveloperMode());
    }

    /**
     * Whether demo mode is active ({@link #isDemo()}) while no {@code pcp.demo.account} is configured.
     */
    public static boolean isDemoAccount() {
        return isDemoAccountMissing(isDemo(), System.getProperty(DEMO_ACCOUNT_PROPERTY));
    }

    /**
     * Guard logic behind {@link #isDemoAccount()}, taking the already-resolved values.
     *
     * @param demo           whether demo mode is active (see {@link #isDemo()})
     * @param demoAccountSet the configured demo-account value, or {@code null} when unset
     * @return {@code true} when demo mode is active and {@code demoAccountSet} is null or blank
     */
    static boolean isDemoAccountMissing(final boolean demo, final String demoAccountSet) {
        // A blank account value counts as missing, the same as an unset property.
        return demo && (demoAccountSet == null || demoAccountSet.isBlank());
    }

    /**
     * Returns whether both values are true.
     */
    static boolean bothTrue(final boolean a, final boolean b) {
        return a && b;
    }
}
