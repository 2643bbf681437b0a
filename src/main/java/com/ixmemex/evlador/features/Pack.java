package com.ixmemex.evlador.features;

/**
 * The packs that features are grouped into.
 */
public enum Pack {
    /**
     * The server name differs in case from name(), so use serverName() for the server.
     */
    MINIMUM("Minimum"),
    BASE("Base"),
    SHARKSCOPE("SharkScope");

    private final String serverName;

    Pack(String serverName) {
        this.serverName = serverName;
    }

    /** The name of this pack on the server. */
    public String serverName() {
        return serverName;
    }
}
