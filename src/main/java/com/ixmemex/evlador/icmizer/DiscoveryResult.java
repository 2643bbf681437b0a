/*
 * Holds the discovery endpoint's JSON reply, which Jackson fills through the public fields and the
 * no-argument constructor. Unknown keys are ignored, so extra properties in the reply do not fail
 * parsing. getStatus reads running and port from it.
 */
package com.ixmemex.evlador.icmizer;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * ICMIZER's answer to discovery: the local port its importer listens on, whether it is running,
 * whether it can accept an import now and, if not, why (e.g. login_required).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DiscoveryResult {

    /**
     * Stays -1 when the reply has no port key; getStatus would then pass -1 to setPort if running
     * is true.
     */
    public int port = -1;
    public boolean running;
    public String reason;
    @JsonProperty("can_accept_import")
    public boolean canAcceptImport;
    public boolean ready;

    public DiscoveryResult() {
    }

    public DiscoveryResult(int port, String reason, boolean canAcceptImport, boolean ready) {
        this.port = port;
        this.reason = reason;
        this.canAcceptImport = canAcceptImport;
        this.ready = ready;
        // The hand-built constructor takes no running argument, so running mirrors
        // canAcceptImport.
        this.running = canAcceptImport;
    }

    public boolean getCanAcceptImport() {
        return canAcceptImport;
    }
}
