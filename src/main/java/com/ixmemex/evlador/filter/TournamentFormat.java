/*
 * Lists tournament format flags, each with an internal name used for lookup, a translation key for
 * display, a short SharkScope flag and a bit position in a packed database field. toString shows
 * the translated description, and findByDatabaseColumnName maps a stored name back to a constant.
 */
package com.ixmemex.evlador.filter;

import com.ixmemex.evlador.translations.Translations;

public enum TournamentFormat {

    SATELLITE("satellite", "filter.metadata.satellite", "SAT", 0),
    TIERED("tiered", "filter.metadata.tiered", "TR", 1),
    DOUBLE_OR_NOTHING("doubleOrNothing", "filter.metadata.doubleornothing", "DN", 2),
    BOUNTY("bounty", "filter.metadata.bounty", "B", 3),
    TURBO("turbo", "filter.metadata.turbo", "T", 4),
    SUPER_TURBO("superTurbo", "filter.metadata.superturbo", "ST", 5),
    NORMAL_SPEED("normalSpeed", "filter.metadata.normalspeed", "?", 6),
    CASHOUT("cashout", "filter.metadata.cashout", "C", 7),
    DEEPSTACK("deepstack", "filter.metadata.deepstack", "D", 8),
    FPP("fpp", "filter.metadata.fpp", "FPP", 9),
    SNG("sng", "filter.metadata.sng", "sng", 10),
    MATRIX("matrix", "filter.metadata.matrix", "M", 11),
    REBUY("rebuy", "filter.metadata.rebuy", "R", 12),
    RUSH("rush", "filter.metadata.rush", "RH", 13),
    SHOOTOUT("shootout", "filter.metadata.shootout", "SO", 14);

    private final String internalName;
    private final String resourceKey;
    private final String sharkScopeFlag;
    /**
     * Bit positions run from 0 to 14 in declaration order and are turned into masks by
     * getFieldMask.
     */
    private final int databasePackedFieldBit;

    private TournamentFormat(String internalName, String resourceKey, String sharkScopeFlag, int databasePackedFieldBit) {
        this.internalName = internalName;
        this.resourceKey = resourceKey;
        this.sharkScopeFlag = sharkScopeFlag;
        this.databasePackedFieldBit = databasePackedFieldBit;
    }

    public String getInternalName() {
        return internalName;
    }

    public final String getDescription() {
        return Translations.get(resourceKey);
    }

    public String getSharkScopeFlag() {
        return sharkScopeFlag;
    }

    public int getFieldMask() {
        // Shifts by one less than the bit position: BOUNTY, at 3, gives 1 << 2 = 4, and TIERED, at
        // 1, gives 1.
        return 1 << (databasePackedFieldBit - 1);
    }

    @Override
    public String toString() {
        // The result follows the active translations, unlike getInternalName, which stays fixed.
        return getDescription();
    }

    /**
     * Compares against the internal name, case-sensitively, and returns null rather than a default
     * when nothing matches.
     */
    public static TournamentFormat findByDatabaseColumnName(String databaseColumnName) {
        for (TournamentFormat tournamentFormat : TournamentFormat.values()) {
            if (tournamentFormat.getInternalName().equals(databaseColumnName)) {
                return tournamentFormat;
            }
        }
        return null;
    }

}
