/*
 * Lists tournament format flags. Each is tied to a lookup name, a localized message key, a short
 * flag string and a bit position in a packed database field. getFieldMask turns the position into
 * a mask, and findByDatabaseColumnName maps a stored name back to its constant.
 */
package com.ixmemex.evlador.filter;

import com.ixmemex.evlador.translations.Messages2;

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
  private final int databasePackedFieldBit;

  TournamentFormat(String internalName, String resourceKey, String sharkScopeFlag, int databasePackedFieldBit) {
    this.internalName = internalName;
    this.resourceKey = resourceKey;
    this.sharkScopeFlag = sharkScopeFlag;
    this.databasePackedFieldBit = databasePackedFieldBit;
  }

  public String getInternalName() {
    return internalName;
  }

  /**
   * The text is looked up on each call, and toString returns it.
   */
  public final String getDescription() {
    return Messages2.getMessage(resourceKey);
  }

  public String getSharkScopeFlag() {
    return sharkScopeFlag;
  }

  public int getFieldMask() {
    // Subtraction binds tighter than the shift, so the shift is by bit minus one: TIERED gives 1
    // and BOUNTY gives 4. SATELLITE's shift of -1 is masked by Java to 31, giving
    // Integer.MIN_VALUE.
    return 1 << databasePackedFieldBit - 1;
  }

  @Override
  public String toString() {
    return getDescription();
  }

  /**
   * Matches key against internalName exactly, so case must agree; returns null when no constant
   * matches.
   */
  public static TournamentFormat findByDatabaseColumnName(String key) {
    for (TournamentFormat each : TournamentFormat.values()) {
      if (each.getInternalName().equals(key)) {
        return each;
      }
    }
    return null;
  }

}
