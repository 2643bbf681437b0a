/*
 * Decides whether a folder name starts, ignoring case, with any of the listed prefixes; a null
 * name matches none.
 */
package com.ixmemex.evlador.positionfile.pokerstars;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

final class AuditFolderFilter {

    private static final List<String> PREFIXES = List.of("PokerStars", "Betfair", "PaddyPower");

    private AuditFolderFilter() {
    }

    static boolean isAuditFolderName(String name) {
        return PREFIXES.stream().anyMatch(prefix -> StringUtils.startsWithIgnoreCase(name, prefix));
    }
}
