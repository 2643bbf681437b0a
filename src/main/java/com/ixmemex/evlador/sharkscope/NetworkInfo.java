/*
 * Immutable value holding one network entry of SharkScope's metadata; it is filled once through
 * the constructor and read through getters.
 */
package com.ixmemex.evlador.sharkscope;

/**
 * A poker network as SharkScope's metadata lists it: its name, region and currency code, whether
 * it is closed (SharkScope no longer tracks it) and whether missing games may be reported for it.
 */
public class NetworkInfo {

    private final String name;
    private final String region;
    private final String code;
    private final boolean closed;
    private final boolean allowsReportMissing;

    /**
     * Arguments are stored as given, with no null checks, so the getters may return null strings.
     */
    public NetworkInfo(String name, String region, String code, boolean closed, boolean allowsReportMissing) {
        this.name = name;
        this.region = region;
        this.code = code;
        this.closed = closed;
        this.allowsReportMissing = allowsReportMissing;
    }

    public String getName() {
        return name;
    }

    public String getRegion() {
        return region;
    }

    public String getCode() {
        return code;
    }

    public boolean isClosed() {
        return closed;
    }

    public boolean allowsReportMissing() {
        return allowsReportMissing;
    }
}
