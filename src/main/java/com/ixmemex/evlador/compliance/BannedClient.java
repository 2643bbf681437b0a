package com.ixmemex.evlador.compliance;

import java.time.LocalDate;

/**
 * One row of the banned poker room clients list: the client's display name, the platform it runs
 * on ("windows" or "mac"), the process name it runs as, the day the ban takes effect, a note on
 * the rule, and how many seconds to wait before closing and before warning.
 */
public record BannedClient(String name, String platform, String processName, LocalDate effectiveFrom,
                           String note, int closeDelay, int warningDelay) {
}
