/*
 * Immutable notice of a licence limit, carrying a message, the licence and edition involved, and a
 * forced flag.
 */
package com.ixmemex.evlador.event;

import com.ixmemex.evlador.loader.LicenceLimitRefusals;

import java.util.Objects;

public final class LicenceLimitEvent {
    private final String message;
    private final LicenceLimitRefusals.Licence licence;
    private final LicenceLimitRefusals.Edition edition;
    private final boolean forced;

    public LicenceLimitEvent(String message, LicenceLimitRefusals.Licence licence, LicenceLimitRefusals.Edition edition, boolean forced) {
        // The three references are checked at construction, so a null message, licence or edition
        // throws NullPointerException here rather than later in a subscriber.
        this.message = Objects.requireNonNull(message);
        this.licence = Objects.requireNonNull(licence);
        this.edition = Objects.requireNonNull(edition);
        this.forced = forced;
    }

    public String getMessage() {
        return message;
    }

    public LicenceLimitRefusals.Licence getLicence() {
        return licence;
    }

    public LicenceLimitRefusals.Edition getEdition() {
        return edition;
    }

    public boolean isForced() {
        return forced;
    }
}
